/*
 * Parses a programme guide reply into a list of maps. The first map holds the status "s" and, when
 * present, "c", and each later map describes one day from the array "l". A reply that is not JSON,
 * lacks "s", or has a day or programme missing a required key returns null for the whole reply.
 */
package com.vellatro.livevideo.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEPGList {
	static int thisCount = 1;
	public static List<HashMap<String, Object>> parse(String result) {
		//节目单列表获取接口
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		JSONObject save = null;
		try {
			save = (JSONObject)new JSONObject(strbu.toString());
		} catch (JSONException e1) {
			return null;
		}
		try {
			HashMap<String, Object> args = new HashMap<String, Object>();
			String s = save.getString("s");
			args.put("s", s);
			
			// "c" is optional, so its absence is ignored, while a missing "s" aborts parsing.
			try {
				args.put("c", save.getString("c"));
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
				Object d = jsonObject.opt(i);
				// Null slots in "l", whether JSON null or absent, are skipped without adding a
				// map.
				if (d == null || "null".equals(d.toString())) {
					continue;
				}
				JSONObject object = ((JSONObject)d);
				JSONArray array = (JSONArray) object.get("e");
				HashMap<String, Object> jsonmap = new HashMap<String, Object>();
				for (int j = 0; j < array.length(); j++) {
					HashMap<String, String> args = new HashMap<String, String>();
					JSONObject jsonInfo = (JSONObject) array.opt(j);			
					args.put("ty", jsonInfo.getString("ty"));
					args.put("id", jsonInfo.getString("id"));
					// Each programme name is keyed by its start time with colons removed, so
					// "19:30" becomes "1930"; the "ty" and "id" of programme j go under "<key>"+j,
					// so they are looked up by position.
					jsonmap.put(jsonInfo.getString("t").replace(":", ""), jsonInfo.getString("na"));
					jsonmap.put("<key>"+j, args);
				}
				// The day's "d" value is stored as whatever object type JSONObject.get returns,
				// not converted to a string.
				jsonmap.put("d", object.get("d"));
	            
				list.add(jsonmap);
			}

		} catch (JSONException e) {
			return null;
		}

		return list;
	}
}
