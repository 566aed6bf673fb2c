/*
 * Parses a JSON reply into a list whose first map holds the field t, followed by one map per
 * element of the array l with fields c, n, it, i, ft and f. Bad JSON or a missing t returns null.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPFList {
	static int thisCount = 1;
	public static List<HashMap<String, String>> parse(String php) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		StringBuilder sb = new StringBuilder();
		sb.append(php);
		JSONObject jo;
		try {
			jo = new JSONObject(sb.toString());
			String s = jo.getString("t");
			HashMap<String, String> s_hash = new HashMap<String, String>();
			s_hash.put("t", s);

			result.add(s_hash);
		} catch (JSONException e) {
			return null;
		}
		// A missing l, or an element lacking a field, ends the loop silently and keeps the maps
		// already added.
		try {
			JSONArray _l = jo.getJSONArray("l");

			for (int i = 0; i < _l.length(); i++) {
				JSONObject tmp_b = (JSONObject) _l.opt(i);
				HashMap<String, String> tmpHash = new HashMap<String, String>();

				tmpHash.put("c", tmp_b.getString("c"));
				tmpHash.put("n", tmp_b.getString("n"));
				tmpHash.put("it", tmp_b.getString("it"));
				tmpHash.put("i", tmp_b.getString("i"));
				tmpHash.put("ft", tmp_b.getString("ft"));
				tmpHash.put("f", tmp_b.getString("f"));
				result.add(tmpHash);
			}
		} catch (JSONException e) {
		}
		return result;
	}
}
