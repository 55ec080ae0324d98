/*
 * Wraps one shared Gson instance: object parses JSON into the given class and returns null on any
 * exception, while toJson returns an empty string when serialization fails, logging both failures.
 */
package com.pridezo.vendor.volley;

import com.pridezo.vendor.util.LogUtil;
import com.google.gson.Gson;

/**
 * GSON util
 */
public class JsonUtils {

	private static Gson gson = new Gson();

	/**
	 * 封装Json为对象
	 * 
	 * @param json
	 * @param classOfT
	 * @return 解析失败时返回null
	 */
	public static <T> T object(String json, Class<T> classOfT) {
		try {
			return gson.fromJson(json, classOfT);
		} catch (Exception e) {
			LogUtil.log_v("Gson解析异常");
			return null;
		}
	}
	
	public static <T> String toJson(T param)
	{
		String result = "";
		try {
			result = gson.toJson(param);
		} catch (Exception e) {
			LogUtil.log_v("Gson解析异常");
		}
		return result;
	}
}
