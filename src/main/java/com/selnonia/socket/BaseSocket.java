/*
 * Base for the request classes: holds the appid and partner that are posted, the key mixed into
 * every signature, and a parameter map that subclasses fill.
 */
package com.selnonia.socket;

import java.util.HashMap;
import java.util.Map;

/**
 * 基本Socket API
 */
public class BaseSocket {
	
	public static final String PRIVATE_KEY = "PRIVATE_KEY_PLACEHOLDER";
	
	//Socket类下存在的属性
	protected String appid = "";
	protected String partner = "";
	
	//所有请求参数Map
	protected Map<String, String> paramsMap = new HashMap<String, String>();
	
	
	public BaseSocket() {
		
	}
	
	public BaseSocket(String appid, String partner) {
		this.appid = appid;
		this.partner = partner;
	}
	
}
