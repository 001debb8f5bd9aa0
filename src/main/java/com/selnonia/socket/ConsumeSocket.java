/*
 * Talks to the payment server about one order. consume submits a charge and returns the amount the
 * server confirms, while checkOrder and queryOrder ask about an existing orderid. Each method
 * fills the inherited paramsMap, adds a "mac" from EncryptionTools.md5 over selected fields plus
 * PRIVATE_KEY, posts it through NetTransferUtil, and parses a JSON reply in which a "result" of
 * "1" marks success. paramsMap is an instance field, so keys left by an earlier call on the same
 * object are posted again with later requests.
 */
package com.selnonia.socket;

import android.util.Log;

import com.selnonia.entity.Order;
import com.selnonia.util.EncryptionTools;
import com.selnonia.util.NetTransferUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付费系统操作类
 */
public class ConsumeSocket extends BaseSocket {
	
	/**
	 * 玩家消费方法
	 * 
	 * @param order
	 */
	public String consume(Order order) {
		String consumeServer = "http://api.gameservice.example/api/payMoney.shtml";
		String result = "";
		String money = "";
		
		//加入参数
		paramsMap.put("appid", order.getAppid());
		paramsMap.put("serverid", order.getServerid());
		paramsMap.put("orderid", order.getOrderid());
		paramsMap.put("uid", order.getUid());
		paramsMap.put("money", order.getMoney());
		paramsMap.put("productid", order.getProductid());
		paramsMap.put("productname", order.getProductname());
		//计算签名值加入参数
		String macString = EncryptionTools.md5(order.getAppid() 
				+ order.getServerid() + order.getOrderid() + order.getUid() 
				+ order.getMoney() + order.getProductid() + BaseSocket.PRIVATE_KEY);
		paramsMap.put("mac", macString);
		
		//提交请求
		String resultString = NetTransferUtil.post(consumeServer, paramsMap);
		// A null reply from the post returns null before any parsing.
		if (resultString == null)
			return null;
		Log.i("consume", resultString);
		//解析返回
		try {
			JSONObject resultObject = new JSONObject(resultString);
			// A missing "result" or "money" throws JSONException and ends in null, as does any
			// result other than "1".
			result = (String)resultObject.get("result");
			money = (String)resultObject.get("money");
			if (result.equals("1")) {
				return money;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * 查询订单状态
	 * 
	 * @param order
	 */
	public Boolean checkOrder(Order order) {
		String queryOrderServer = "http://api.gameservice.example/api/queryOrder.shtml";
		String result = "";
		
		//加入参数
		paramsMap.put("orderid", order.getOrderid());
		//计算签名值加入参数
		String macString = EncryptionTools.md5(order.getOrderid() 
				+ BaseSocket.PRIVATE_KEY);
		paramsMap.put("mac", macString);
		
		//提交请求
		String resultString = NetTransferUtil.post(queryOrderServer, paramsMap);
		if (resultString == null)
			return false;
		Log.i("checkOrder", resultString);
		//解析返回
		try {
			JSONObject resultObject = new JSONObject(resultString);
			result = (String)resultObject.get("result");
			// Success depends on "result" alone; the rest of the reply is ignored.
			if (result.equals("1")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 订单查询
	 * 
	 * @param order
	 */
	public Order queryOrder(Order order) {
		String queryOrderServer = "http://api.gameservice.example/api/queryOrder.shtml";
		String result = "";
		
		//加入参数
		paramsMap.put("orderid", order.getOrderid());
		//计算签名值加入参数
		String macString = EncryptionTools.md5(order.getOrderid() 
				+ BaseSocket.PRIVATE_KEY);
		paramsMap.put("mac", macString);
		
		//提交请求
		String resultString = NetTransferUtil.post(queryOrderServer, paramsMap);
		if (resultString == null)
			return null;
		Log.i("queryOrder", resultString);
		//解析返回
		try {
			JSONObject resultObject = new JSONObject(resultString);
			result = (String)resultObject.get("result");
			if (result.equals("1")) {
				//提取定单信息
				JSONObject info = (JSONObject) resultObject.get("info");
				Order o = new Order();
				o.setOrderid(order.getOrderid()); //因为参数中与返回中都存在orderid所以这一项参数可以单独取出，而不需要从JSON中取出
				o.setUid(info.getString("uid"));
				o.setMoney(info.getString("money"));
				o.setProductid(info.getString("productid"));
				o.setProductname(info.getString("productname"));
				return o;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
