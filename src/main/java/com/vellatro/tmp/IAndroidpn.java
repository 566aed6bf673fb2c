/*
 * Reads a JSON reply with string fields t and c into a one-map list, or returns null when the text
 * is not a JSON object or either field is missing.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IAndroidpn {
	public static List<HashMap<String, String>> parse(String php) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		StringBuilder sb = new StringBuilder();
		sb.append(php);
		JSONObject jo;

		try {
			jo = new JSONObject(sb.toString());
			HashMap<String, String> s_hash = new HashMap<String, String>();
			s_hash.put("t", jo.getString("t"));
			s_hash.put("c", jo.getString("c"));
			result.add(s_hash);
		} catch (JSONException e) {

			result = null;
		}
		return result;
	}

}
