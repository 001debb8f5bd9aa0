/*
 * Hashes a string with MD5 and returns the digest as lowercase hex text.
 */
package com.daldevia.tool;

import java.security.MessageDigest;

public class GameTool {
	public static String MD5Str(String str){
		String md5Hex="";
		try {
	        byte[] data =str.getBytes();
	        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	        messageDigest.reset();  
	        messageDigest.update(data);
	        byte[] digest=messageDigest.digest();
	        StringBuffer buffer=new StringBuffer("");
	        for (byte b : digest) {
	            // Each byte becomes two lowercase hex digits, so the 16 digest bytes give 32
	            // characters.
	            buffer.append(String.format("%02x", b));
	        }
	        md5Hex=buffer.toString();
		} catch (Exception e) {
			// Any failure returns an empty string instead of throwing.
			return md5Hex;
		}
		return md5Hex;
	}
}
