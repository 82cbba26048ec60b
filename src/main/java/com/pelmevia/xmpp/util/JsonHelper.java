/*
 * Null-tolerant JSON helpers where each step returns null or 0 for a null input. A chain of
 * loadJSON, getJSONArray, getArrayLength and getJSONObject therefore never throws and needs no
 * checks between steps.
 */
package com.pelmevia.xmpp.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备上报报文的JSON解析，取不到时返回null（长度为0），不抛异常
 */
public class JsonHelper {

	public static JSONObject loadJSON(String json) {
		if (json == null) {
			return null;
		}
		try {
			// Any exception, not only JSONException, yields null.
			return new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
		return jsonObject == null ? null : jsonObject.optJSONArray(key);
	}

	public static int getArrayLength(JSONArray jsonArray) {
		return jsonArray == null ? 0 : jsonArray.length();
	}

	public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
		// An out-of-range index or an element that is not an object also yields null through
		// optJSONObject.
		return jsonArray == null ? null : jsonArray.optJSONObject(index);
	}
}
