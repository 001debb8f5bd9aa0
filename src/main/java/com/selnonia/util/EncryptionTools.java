/*
 * Gives callers an MD5 helper by passing the string straight to GameTool.MD5Str.
 */
package com.selnonia.util;

import com.daldevia.tool.GameTool;

/**
 * 加密工具
 */
public class EncryptionTools {

	/** 小写十六进制的MD5值 */
	public static String md5(String str) {
		return GameTool.MD5Str(str);
	}
}
