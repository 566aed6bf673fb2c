/*
 * Reads a JSON reply with string fields s and c into a map and logs it under the tag G5, or
 * returns null when the text is not a JSON object or either field is missing.
 */
package com.vellatro.tmp;

import com.vellatro.livevideo.tools.LogCat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class G05_PlayWeb {
	static int thisCount = 5;
	public static HashMap<String, String> parse(String php) {
		StringBuilder sb = new StringBuilder();
		sb.append(php);
		HashMap<String, String> result = null;
		try {
			JSONObject jo;
			jo = new JSONObject(sb.toString());
			result = new HashMap<String, String>();

			result.put("s", jo.getString("s"));
			result.put("c", jo.getString("c"));
			LogCat.w("G" + thisCount + "=" + result);
		} catch (JSONException e) {
			LogCat.e("G" + thisCount + "=" + e);
			result = null;
		}
		return result;
	}
}
