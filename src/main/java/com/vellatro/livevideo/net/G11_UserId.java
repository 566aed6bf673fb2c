/*
 * Turns a JSON reply into a map holding its "s" and "c" strings and logs the map; if the text is
 * not JSON or either key is missing, it logs the error and returns null.
 */
package com.vellatro.livevideo.net;

import com.vellatro.livevideo.tools.LogCat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class G11_UserId {
	/**
	 * Used only to label log lines, which then read "G11=...".
	 */
	static int thisCount = 11;
	
	public static HashMap<String, String> parse(String result) {
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		try {
			JSONObject save = new JSONObject(strbu.toString());
			
			String s = save.getString("s");
			
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("s", s);
			args.put("c", save.getString("c"));
			LogCat.w("G"+thisCount+"="+ args);
			return args;
		} catch (JSONException e) {
			LogCat.e("G"+thisCount+"="+ e);
			return null;
		}
	}
}
