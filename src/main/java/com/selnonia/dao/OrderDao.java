/*
 * Keeps a local record of purchase orders keyed by orderid through a DBHelper built with the name
 * ConsumeOrder: recordOrder stores a new order with state "0", finishOrder sets an existing one to
 * "1", and queryOrder reads one back into an Order. Each method first queries by orderid and
 * closes its cursor before it returns.
 */
package com.selnonia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selnonia.entity.Order;
import com.selnonia.util.DBHelper;

public class OrderDao {
	
	private DBHelper dbHelper;
	/**
	 * Holds the last order built by queryOrder; each successful query replaces it.
	 */
	private Order order = null;
	
	public OrderDao(Context c) {
		dbHelper = new DBHelper(c,"ConsumeOrder");
	}
	
	public void recordOrder(Order order) {
		ContentValues values = new ContentValues();
		values.put("appid", order.getAppid());
		values.put("serverid", order.getServerid());
		values.put("orderid", order.getOrderid());
		values.put("uid", order.getUid());
		values.put("money", order.getMoney());
		values.put("productid", order.getProductid());
		values.put("productname", order.getProductname());
		values.put("orderstate", "0");
		
		// Checking first makes recording idempotent: a second call with the same orderid inserts
		// nothing and leaves the stored state untouched, even if it is already "1".
		Cursor c = dbHelper.queryBy("orderid", order.getOrderid());
		//如果定单未记录，则插入新记录
		if (c.getCount() == 0) {
			dbHelper.insert(values);
		}
		c.close();
	}
	
	public Boolean finishOrder(Order order) {
		Boolean isFinishSuccess = false;
		Cursor c = dbHelper.queryBy("orderid", order.getOrderid());
		// Returns false without writing when the orderid was never recorded, so recordOrder has to
		// run first.
		if (c.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put("orderstate", "1");
			dbHelper.update(values,"orderid", order.getOrderid());
			isFinishSuccess = true;
		}
		c.close();
		
		return isFinishSuccess;
	}
	
	public Order queryOrder(Order order) {
		Cursor c = dbHelper.queryBy("orderid", order.getOrderid());
		// Only the first matching row is read; when nothing matches, null is returned and the
		// field keeps its earlier value.
		if (c.getCount() > 0) {
			//获取数据库中订单详细资料
			c.moveToFirst();
			String appid = c.getString(c.getColumnIndex("appid"));
			String serverid = c.getString(c.getColumnIndex("serverid"));
			String orderid = c.getString(c.getColumnIndex("orderid"));
			String uid = c.getString(c.getColumnIndex("uid"));
			String money = c.getString(c.getColumnIndex("money"));
			String productid = c.getString(c.getColumnIndex("productid"));
			String productname = c.getString(c.getColumnIndex("productname"));
			String orderstate = c.getString(c.getColumnIndex("orderstate"));
			//将定单保存至对象
			this.order = new Order();
			this.order.setAppid(appid);
			this.order.setServerid(serverid);
			this.order.setOrderid(orderid);
			this.order.setUid(uid);
			this.order.setMoney(money);
			this.order.setProductid(productid);
			this.order.setProductname(productname);
			this.order.setOrderstate(orderstate);
			c.close();
			return this.order;
		}
		c.close();
		return null;
	}

}
