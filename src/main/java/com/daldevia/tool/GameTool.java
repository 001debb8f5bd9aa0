package com.daldevia.tool;

import java.security.MessageDigest;

public class GameTool {
	public static String MD5Str(String str){
		String uInput="";
		try {
	        // Platform default charset, so non-ASCII input may hash differently across machines.
	        byte[] data =str.getBytes();
	        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	        messageDigest.reset();  
	        messageDigest.update(data);
	        byte encodeStrings[]=messageDigest.digest();
	        StringBuffer buffer=new StringBuffer("");
	        for (byte b : encodeStrings) {
	            // Zero-padded lowercase hex, always 32 characters.
	            buffer.append(String.format("%02x", b));
	        }
	        uInput=buffer.toString();
		} catch (Exception e) {
			// Null input or failure returns an empty string.
			return uInput;
		}
		return uInput;
	}
}
