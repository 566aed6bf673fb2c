/*
 * Parses a JSON text into a list of maps. The first entry carries the top-level "s", "v" and "to"
 * strings, and each later entry describes one element of the "l" array, with its nested "u" object
 * copied into a string map under "u". Invalid text or a missing top-level field makes the method
 * return null.
 */
package com.vellatro.tmp;

import com.vellatro.dvb.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ILiveList {
	public static List<HashMap<String, Object>> parse(String php) {

		List<HashMap<String, Object>> hlis = new ArrayList<HashMap<String, Object>>();
		StringBuilder content = new StringBuilder();
		content.append(php);
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(content.toString());
			String s = jsonObj.getString("s");
			HashMap<String, Object> db = new HashMap<String, Object>();
			db.put("s", s);
			String v = jsonObj.getString("v");
			db.put("v", v);
			String to = jsonObj.getString("to");
			db.put("to", to);
			hlis.add(db);

			// Errors in the "l" array are logged and swallowed, so the header and any items
			// already added are still returned.
			try {
				JSONArray arr = jsonObj.getJSONArray("l");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.opt(i);
					HashMap<String, Object> hItemMap = new HashMap<String, Object>();

					String idStr = obj.getString("i");
					hItemMap.put("i", idStr);

					String nameStr = obj.getString("n");
					hItemMap.put("n", nameStr);
					
					String picStr = obj.getString("p");
					hItemMap.put("p", picStr);

					JSONObject obj1 = obj.getJSONObject("u");
					// The loop runs once per key in "u", but each pass reads the same six fields
					// and replaces the previous "u" entry, so the item ends with a single map;
					// when "u" has no keys, the item gets no "u" entry.
					for (int j = 0; j < obj1.length(); j++) {
						HashMap<String, String> hUrlMap = new HashMap<String, String>();

						String f = obj1.getString("f");
						hUrlMap.put("f", f);
						String s1 = obj1.getString("s");
						hUrlMap.put("s", s1);
						String sv = obj1.getString("sv");
						hUrlMap.put("sv", sv);
						String m = obj1.getString("m");
						hUrlMap.put("m", m);
						String t = obj1.getString("t");
						hUrlMap.put("t", t);
						String nd = obj1.getString("nd");
						hUrlMap.put("nd", nd);
						hItemMap.put("u", hUrlMap);
					}
					hlis.add(hItemMap);
				}
			} catch (JSONException e) {
				Common.Logv("logcat:ILiveList", "livelist e.printJSONException:" + e);
			}

		} catch (JSONException e) {
			// Setting null here also discards the header map that was already added.
			hlis = null;
		}
		return hlis;
	}

}
