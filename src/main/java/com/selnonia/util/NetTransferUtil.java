/*
 * Posts a map of parameters as a UTF-8 URL-encoded form and returns the whole reply body decoded
 * as UTF-8; a status other than 200 or any exception yields null, the latter after printing its
 * stack trace.
 */
package com.selnonia.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络传输工具
 */
public class NetTransferUtil {

	/**
	 * 以表单方式提交参数
	 * 
	 * @return 返回内容，请求失败时返回 null
	 */
	public static String post(String url, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				// Pairs are joined in the map's iteration order, e.g. {a=1, b="x y"} becomes
				// a=1&b=x+y.
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
				// String.valueOf sends a null value as the text null.
				form.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any code but 200, other 2xx codes included, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1)
				body.write(buffer, 0, length);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
