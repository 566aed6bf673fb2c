/*
 * Reads a JSON reply with string fields s and c into a map, or returns null when the text is not a
 * JSON object or either field is missing.
 */
package com.vellatro.tmp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IDeviceInfo {
	public static HashMap<String, String> parse(String php) {
		StringBuilder sb = new StringBuilder();
		sb.append(php);
		JSONObject jo;
		HashMap<String, String> result = null;
		try {
			jo = new JSONObject(sb.toString());
			String s = jo.getString("s");
			result = new HashMap<String, String>();

			result.put("s", s);
			result.put("c", jo.getString("c"));

		} catch (JSONException e) {
			result = null;
		}
		return result;
	}
}
