/*
 * Parses a recommendation reply into a list of maps. The first map holds the status "s" and an
 * optional "to", followed by one map per element of "l" carrying its eight string fields. Text
 * that is not JSON, or a missing "s", returns null.
 */
package com.vellatro.livevideo.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendList {
	
	static int thisCount = 1;
	public static List<HashMap<String, String>> parse(String result) {
		
		ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		
		JSONObject save = null;
		try {
			save = (JSONObject) new JSONObject(strbu.toString());
		} catch (JSONException e1) {
			return null;
		}
		
		try {
			HashMap<String, String> args = new HashMap<String, String>();
			String s = save.getString("s");
			args.put("s", s);
			
			try {
				args.put("to", save.getString("to"));
			} catch (JSONException e) {
			}
			
			list.add(args);
		} catch (JSONException e) {
			return null;
		}
		
		JSONArray jsonObject;
		try {
			jsonObject = save.getJSONArray("l");
			
			for (int i = 0; i < jsonObject.length(); i++) {
				
				
				// Each element must supply all eight keys; one missing key ends the loop and jumps
				// to the catch below.
				JSONObject object = ((JSONObject)jsonObject.opt(i));
				HashMap<String, String> args = new HashMap<String, String>();
	            args.put("i", object.getString("i"));
	            args.put("n", object.getString("n"));
	            args.put("t", object.getString("t"));
	            args.put("c", object.getString("c"));
	            args.put("p", object.getString("p"));
	            args.put("h", object.getString("h"));
	            args.put("w", object.getString("w"));
	            args.put("u", object.getString("u"));
	            list.add(args);
			}

		} catch (JSONException e) {
			// When "l" is absent, the list with only the status map is returned; when "l" exists
			// but an element is bad, the whole result is null and items already added are
			// discarded.
			if (save.has("l")) {
				return null;
			}
		}

		return list;
	}
}
