/*
 * Parses channel programme info into a list whose first map holds the required "s" and "c". Each
 * element of "l" then becomes a map with its date "d" and its programmes stored under keys "0",
 * "1" and so on, each holding "t", "na", "id" and "ty". Any missing key or non-object element
 * makes the whole result null.
 */
package com.vellatro.livevideo.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IChannelInfo {
	public static List<HashMap<String, Object>> parse(String result) {
		//节目单列表获取接口
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		JSONObject save;
		try {
			save = new JSONObject(strbu.toString());
			
			String s = save.getString("s");
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("s", s);
			args.put("c", save.getString("c"));
			list.add(args);
		} catch (JSONException e) {
			return null;
		}		
		
		JSONArray array;
		try {
			
			array = save.getJSONArray("l");
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HashMap<String, Object> obj = new HashMap<String, Object>();
				obj.put("d", object.getString("d"));
				JSONArray e = object.getJSONArray("e");
				for (int j = 0; j < e.length(); j++) {
					HashMap<String, String> args = new HashMap<String, String>();
					JSONObject ie = e.getJSONObject(j);			
					args.put("t", ie.getString("t"));
					args.put("na", ie.getString("na"));
					args.put("id", ie.getString("id"));
					args.put("ty", ie.getString("ty"));
					// Programmes are keyed by their position as a string, so programme j is found
					// under String.valueOf(j) and the order survives HashMap's unordered keys.
					obj.put("" + j, args);
				}
				list.add(obj);
			}
		} catch (JSONException e) {
			return null;
		}
		return list;
	}
}
