/*
 * Turns a JSON reply into a list whose first map holds the status fields s, to and an optional c,
 * followed by one map per element of the array l with eight string fields. Bad JSON or a missing s
 * or to yields null; a missing c or a problem in l does not.
 */
package com.vellatro.tmp;

import com.vellatro.livevideo.tools.LogCat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class G32_UserHistory {
	static int thisCount = 32;
	public static List<HashMap<String, String>> parse(String php) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		StringBuilder sb = new StringBuilder();
		sb.append(php);
		try {
			JSONObject jo;
			jo = new JSONObject(sb.toString());
			String s = jo.getString("s");
			HashMap<String, String> s_hash = new HashMap<String, String>();
			s_hash.put("s", s);
			s_hash.put("to", jo.getString("to"));
			// c is optional, and the header map is added without it when absent.
			try {
				s_hash.put("c", jo.getString("c"));
			} catch (JSONException e) {
			}
			result.add(s_hash);

			// A missing l, or an element lacking any field, ends the loop here, keeping the header
			// and any elements already added.
			try {
				JSONArray _l = jo.getJSONArray("l");

				for (int i = 0; i < _l.length(); i++) {
					JSONObject tmp_b = (JSONObject) _l.opt(i);
					HashMap<String, String> tmpHash = new HashMap<String, String>();

					tmpHash.put("i", tmp_b.getString("i"));
					tmpHash.put("n", tmp_b.getString("n"));
					tmpHash.put("t", tmp_b.getString("t"));
					tmpHash.put("c", tmp_b.getString("c"));
					tmpHash.put("p", tmp_b.getString("p"));
					tmpHash.put("w", tmp_b.getString("w"));
					tmpHash.put("h", tmp_b.getString("h"));
					tmpHash.put("u", tmp_b.getString("u"));
					result.add(tmpHash);
				}
			} catch (JSONException e) {
			}
			LogCat.w("G" + thisCount + "=" + result);
		} catch (JSONException e) {
			LogCat.e("G" + thisCount + "=" + e);
			result = null;
		}
		return result;
	}
}
