/*
 * Parses a submenu reply. The first map holds the required "s", "v" and "to" plus an optional "c",
 * and each element of "l" that has all of "i", "t", "n", "p" and "des" adds one map. Only text
 * that is not JSON, or a missing header field, returns null.
 */
package com.vellatro.livevideo.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISubmenuInfo {
	public static List<HashMap<String, String>> parse(String result) {
		
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		JSONObject save;
		try {
			save = new JSONObject(strbu.toString());
			
			String s = save.getString("s");
			String v = save.getString("v");
			String to = save.getString("to");
			
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("s", s);
			args.put("v", v);
			args.put("to", to);
			try {
				args.put("c", save.getString("c"));
			} catch (JSONException e) {
			}
		
			
			list.add(args);
		} catch (JSONException e) {
			return null;
		}		
		
		JSONArray array;
		try {
			
			// A missing "l" leaves just the header map in the result.
			array = save.getJSONArray("l");
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = ((JSONObject)array.opt(i));
				HashMap<String, String> args = new HashMap<String, String>();
				// An element missing any field is dropped, and its partly filled map is never
				// added.
				try {
				args.put("i", object.getString("i"));
				args.put("t", object.getString("t"));
				args.put("n", object.getString("n"));
				args.put("p", object.getString("p"));
				args.put("des", object.getString("des"));
				
				list.add(args);
				} catch (JSONException e) {
				}
			}

		} catch (JSONException e) {
		}
		
		return list;
	}
}
