/*
 * Parses a nested JSON reply into a list: a first map with s and an optional c, then one map per
 * element of l. Each of those holds i, n and o plus its f sub-entries; each sub-entry is a string
 * map stored under its index as "0", "1" and so on, which is why values are Object.
 */
package com.vellatro.tmp;

import com.vellatro.dvb.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAreaInfo {


	public static List<HashMap<String, Object>> parse(String php) {
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		StringBuilder sb = new StringBuilder();
		sb.append(php);
		JSONObject jo;
		// Only unparseable text returns null here; a missing s returns null from the outer catch
		// below.
		try {
			jo = new JSONObject(sb.toString());
		} catch (JSONException e) {
			return null;
		}
		try {
			HashMap<String, Object> s_hash = new HashMap<String, Object>();
			String s = jo.getString("s");
			s_hash.put("s", s);
			try {
				s_hash.put("c", jo.getString("c"));
			} catch (JSONException e) {
			}
			result.add(s_hash);
			// An error anywhere in l is logged and ends the loop, and the element in progress is
			// dropped, since it is added only after its f entries.
			try {
				JSONArray _l = jo.getJSONArray("l");

				for (int i = 0; i < _l.length(); i++) {
					JSONObject tmp_l = (JSONObject) _l.opt(i);
					HashMap<String, Object> tmp_l_hash = new HashMap<String, Object>();
					tmp_l_hash.put("i", tmp_l.getString("i"));
					tmp_l_hash.put("n", tmp_l.getString("n"));
					tmp_l_hash.put("o", tmp_l.getString("o"));

					// An element without f throws here, so f is required, unlike the top-level c.
					JSONArray _f = tmp_l.getJSONArray("f");
					for (int j = 0; j < _f.length(); j++) {
						JSONObject tmp_f = (JSONObject) _f.opt(j);
						HashMap<String, String> f_hash = new HashMap<String, String>();

						f_hash.put("i", tmp_f.getString("i"));
						f_hash.put("n", tmp_f.getString("n"));
						f_hash.put("o", tmp_f.getString("o"));
						f_hash.put("f", tmp_f.getString("f"));
						tmp_l_hash.put("" + j, f_hash);
					}
					result.add(tmp_l_hash);

				}

			} catch (JSONException e) {
				Common.Logv("IAreaInfo", "IAreaInfo JSONException e" + e);

			}

		} catch (JSONException e) {
			result = null;
		}
		return result;
	}
}
