/*
 * Parses the channel alias reply into a map from channel name to its list of aliases. It returns
 * null when the status "s" is not "T" (case-insensitively) or when any part of the reply fails to
 * parse.
 */
package com.vellatro.livevideo.net;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAliasName {
	public static HashMap<String,ArrayList<String>> parse(String result) {
		HashMap<String,ArrayList<String>> ret = new HashMap<String,ArrayList<String>>();
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		try {
			JSONObject save = new JSONObject(strbu.toString());
			String s = save.getString("s");
			if(s.compareToIgnoreCase("T") == 0){
				JSONArray nickNameAll = save.getJSONArray("l");
				int sum = 0;
				for (int i = 0; i < nickNameAll.length(); i++) {
					JSONObject save1 = nickNameAll.getJSONObject(i);
					String channleName = save1.getString("c");
					String alies = save1.getString("n");

					ArrayList<String> aliesName = new ArrayList<String>();
					// Aliases arrive as one comma-separated string, so "A,B" becomes two list
					// entries; a later element with the same channel name replaces the earlier
					// list.
					String[] aliesNames = alies.split("\\,");
					for(int j = 0; j < aliesNames.length;j++){
						aliesName.add(aliesNames[j]);
					}
					ret.put(channleName, aliesName);
					// sum counts every alias across all channels and is only written to the log.
					sum = sum + aliesNames.length;
				}
				Log.e("GetAliasName", "----"+sum);
			} else {
				ret = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
}
