package com.vellatro.livevideo.utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAliasName {
	static final String TAG = GetAliasName.class.getName();

	/**
	 * Returns null when "s" is not "T" (case-insensitive) or on a JSON error. A repeated "c"
	 * replaces its earlier list. "A,B," gives [A, B], because split drops trailing empty parts.
	 */
	static public HashMap<String, ArrayList<String>> parse(JSONObject obj) {
		HashMap<String, ArrayList<String>> maps = new HashMap<String, ArrayList<String>>();
		try {
			if (obj.getString("s").compareToIgnoreCase("T") == 0) {
				JSONArray jsonArray = obj.getJSONArray("l");
				int num = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject childObj = jsonArray.getJSONObject(i);
					String key = childObj.getString("c");
					String val = childObj.getString("n");
					ArrayList<String> arrayList = new ArrayList<String>();
					String[] parts = val.split("\\,");
					for (int j = 0; j < parts.length; j++) {
						arrayList.add(parts[j]);
					}
					maps.put(key, arrayList);
					num += parts.length;
				}
				LogUtil.debug(TAG, "----" + num);
			} else {
				maps = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			maps = null;
		}
		return maps;
	}
}
