/*
 * Reads an upgrade reply into a map with the status s. When s is exactly "T" it adds v, u and d,
 * otherwise c, so {"s":"F","c":"x"} gives {s=F, c=x}. Bad JSON or any missing field returns null.
 */
package com.vellatro.tmp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IApkUpgrate {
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

			if (s.equals("T")) {
				result.put("v", jo.getString("v"));
				result.put("u", jo.getString("u"));
				result.put("d", jo.getString("d"));
			} else {
				result.put("c", jo.getString("c"));
			}
		} catch (JSONException e) {
			result = null;
		}
		return result;
	}

}
