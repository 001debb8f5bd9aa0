/*
 * Serializable holder for one purchase order, every field kept as a string behind a plain getter
 * and setter; GeneralPlatform.consume sets uid and attaches the order to a result Intent under
 * "order", and DBHelper's table has one column per field with the same names.
 */
package com.selnonia.entity;

import java.io.Serializable;

/**
 * 消费定单
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appid;
	private String serverid;
	private String orderid;
	private String uid;
	/**
	 * Text, not a number: the tests read back "30.0".
	 */
	private String money;
	private String productid;
	private String productname;
	/**
	 * In the tests a recorded order reads "0" here and a finished one "1".
	 */
	private String orderstate;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}
}
