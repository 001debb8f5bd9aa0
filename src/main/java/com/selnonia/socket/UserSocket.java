/*
 * Signs and posts account requests for the configured appid and partner. login fills uid and sid
 * into the passed User, register reports "1" or "0", and getServerRegUsername fetches a username
 * issued by the server. login and register never post the password as given: each replaces it with
 * md5(password + PRIVATE_KEY) before adding it to paramsMap and to the signature.
 */
package com.selnonia.socket;

import android.util.Log;

import com.selnonia.entity.User;
import com.selnonia.util.EncryptionTools;
import com.selnonia.util.NetTransferUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家操作类
 * 
 */
public class UserSocket extends BaseSocket {

	public UserSocket() {
		
	}
	
	public UserSocket(String appid, String partner) {
		super(appid, partner);
	}
	
	/**
	 * 玩家登录方法
	 * 
	 * @param user
	 */
	public User login(User user) {

		String loginServer = "https://api.gameservice.example/api/loginService.shtml";
		String result = "";
		String uid = "";
		String sid = "";

		// 加密密码
		String encryPass = EncryptionTools.md5(user.getPassword()
				+ BaseSocket.PRIVATE_KEY);

		// 加入参数
		paramsMap.put("username", user.getUsername());
		paramsMap.put("password", encryPass);
		// appid and partner come from the constructor, not from the User.
		paramsMap.put("appid", appid);
		paramsMap.put("partner", partner);
		// 计算签名值加入参数
		String macString = EncryptionTools.md5(appid + user.getUsername()
				+ encryPass + partner + BaseSocket.PRIVATE_KEY);
		paramsMap.put("mac", macString);

		// 提交请求
		String resultString = NetTransferUtil.post(loginServer, paramsMap);

		if (resultString == null)
			return null;
		// 解析返回
		try {
			JSONObject resultObject = new JSONObject(resultString);
			result = (String) resultObject.get("result");
			// "info" is read before "result" is checked, so a reply without it returns null
			// whatever its result.
			JSONObject info = (JSONObject) resultObject.get("info");
			if (result.equals("1")) {
				uid = info.getString("uid");
				sid = info.getString("sid");
				// The passed User itself is updated and returned, so the caller's instance gains
				// uid and sid.
				user.setUid(uid);
				user.setSid(sid);
				return user;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 玩家注册
	 * 
	 * @param user
	 */
	public String register(User user) {
		String regServer = "https://api.gameservice.example/api/regService.shtml";
		String result = ""; // 这里不存在UID等信息

		// 加密密码
		String encryPass = EncryptionTools.md5(user.getPassword()
				+ BaseSocket.PRIVATE_KEY);

		// 加入参数
		paramsMap.put("username", user.getUsername());
		paramsMap.put("password", encryPass);
		paramsMap.put("appid", appid);
		paramsMap.put("partner", partner);
		// 计算签名值加入参数
		String macString = EncryptionTools.md5(appid + user.getUsername()
				+ encryPass + partner + BaseSocket.PRIVATE_KEY);
		paramsMap.put("mac", macString);

		// 提交请求
		String resultString = NetTransferUtil.post(regServer, paramsMap);

		// A null reply returns null, while every other failure returns "0", so callers can see two
		// different failure values.
		if (resultString == null)
			return null;
		// 解析返回
		try {
			JSONObject resultObject = new JSONObject(resultString);
			result = (String) resultObject.get("result");
			if (result.equals("1")) {
				return "1";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "0";
	}
	
	/**
	 * 获取服务器赠送的用户名
	 * 
	 * @return 获取成功返回用户名，否则返回 null
	 */
	public String getServerRegUsername() {
		String regServer = "http://api.gameservice.example/api/getusername.shtml";
		
		// 加入参数
		paramsMap.put("appid", appid);
		// 计算签名值加入参数
		String macString = EncryptionTools.md5(appid + BaseSocket.PRIVATE_KEY);
		paramsMap.put("mac", macString);

		// 提交请求
		String resultString = NetTransferUtil.post(regServer, paramsMap);
		if (resultString == null)
			return null;
		
		Log.i("debug_print", resultString);
		
		// 解析返回
		try {
			JSONObject resultObject = new JSONObject(resultString);
			String username = (String)resultObject.get("username");
			// A username that is present but empty counts as failure and returns null.
			if (username != null && !username.equals("")) {
				return username;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
