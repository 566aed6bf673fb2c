/*
 * Parses a JSON reply into a list whose first map holds i and c, followed by one map with ai and
 * ac for each element of the array l.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAnswer {

	public static List<HashMap<String, String>> parse(String php) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		StringBuilder sb = new StringBuilder();
		sb.append(php);
		JSONObject jo;

		// Bad JSON or a missing i or c returns null.
		try {
			jo = new JSONObject(sb.toString());
			HashMap<String, String> s_hash = new HashMap<String, String>();
			s_hash.put("i", jo.getString("i"));
			s_hash.put("c", jo.getString("c"));
			result.add(s_hash);
		} catch (JSONException e) {

			return null;
		}
		// A missing l, or an incomplete element, ends the loop and keeps the maps already added.
		try {
			JSONArray _l = jo.getJSONArray("l");
			for (int i = 0; i < _l.length(); i++) {
				JSONObject tmp_l = (JSONObject) _l.opt(i);
				HashMap<String, String> tmp_l_hash = new HashMap<String, String>();

				tmp_l_hash.put("ai", tmp_l.getString("ai"));
				tmp_l_hash.put("ac", tmp_l.getString("ac"));
				result.add(tmp_l_hash);
			}
		} catch (JSONException e) {

		}
		return result;
	}

}
