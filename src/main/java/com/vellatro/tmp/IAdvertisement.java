/*
 * Parses a JSON reply into one list: a first map with o and ou, then the maps from the arrays b, c
 * and g in that order. Each of those maps holds two fields named after its array, such as bn and
 * ba, so callers tell the groups apart by key name.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAdvertisement {
	public static List<HashMap<String, String>> parse(String php) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		StringBuilder sb = new StringBuilder();
		sb.append(php);
		JSONObject jo;
		// Bad JSON or a missing o or ou returns null.
		try {
			jo = new JSONObject(sb.toString());
			HashMap<String, String> s_hash = new HashMap<String, String>();

			s_hash.put("o", jo.getString("o"));
			s_hash.put("ou", jo.getString("ou"));
			result.add(s_hash);

		} catch (JSONException e) {
			return null;
		}
		// One try spans all three arrays, so a missing b or a bad element in b also skips c and g;
		// only the maps added so far are kept.
		try {
			JSONArray _b = jo.getJSONArray("b");
			int i;
			for (i = 0; i < _b.length(); i++) {
				JSONObject tmp_b = (JSONObject) _b.opt(i);
				HashMap<String, String> tmpHash = new HashMap<String, String>();

				tmpHash.put("bn", tmp_b.getString("bn"));
				tmpHash.put("ba", tmp_b.getString("ba"));

				result.add(tmpHash);
			}
			JSONArray _c = jo.getJSONArray("c");
			for (i = 0; i < _c.length(); i++) {
				JSONObject tmp_c = (JSONObject) _c.opt(i);
				HashMap<String, String> tmpHash = new HashMap<String, String>();

				tmpHash.put("cn", tmp_c.getString("cn"));
				tmpHash.put("ca", tmp_c.getString("ca"));
				result.add(tmpHash);
			}
			JSONArray _g = jo.getJSONArray("g");
			for (i = 0; i < _g.length(); i++) {
				JSONObject tmp_g = (JSONObject) _g.opt(i);
				HashMap<String, String> tmpHash = new HashMap<String, String>();

				tmpHash.put("gn", tmp_g.getString("gn"));
				tmpHash.put("ga", tmp_g.getString("ga"));
				result.add(tmpHash);
			}

		} catch (JSONException e) {
		}
		return result;
	}

}
