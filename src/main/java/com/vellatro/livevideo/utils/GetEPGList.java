/*
 * Turns a JSON object with an "s" status, an optional "c" value and an "l" array into a flat list
 * of maps. Each "l" entry becomes one map that holds its "e" events under indexed keys, plus its
 * raw "d" value.
 */
package com.vellatro.livevideo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEPGList {

	static int thisCount = 1;

	/**
	 * The first element always holds "s" and, if present, "c". Each later element is one non-null
	 * entry of "l". A missing "s", "l" or event field returns null.
	 */
	public static List<HashMap<String,Object>> parse(JSONObject jsonObject){
		
		ArrayList<HashMap<String,Object>> epgList = new ArrayList<HashMap<String,Object>>();
		
		try{
			String s = jsonObject.getString("s");
			HashMap<String,Object> channelMap = new HashMap<String,Object>();
			channelMap.put("s",s);
			try{
				// A missing "c" throws here and is swallowed, so the header map is still added
				// with only "s".
				channelMap.put("c", jsonObject.getString("c"));
			}catch (JSONException c){}
			epgList.add(channelMap);

			try{
				JSONArray l = jsonObject.getJSONArray("l");//得到json的l数组

				for (int i = 0; i < l.length(); ++i) {//遍历json下所有的i（按次序）
					// opt returns JSONObject.NULL for a JSON null, and its toString is "null", so
					// both absent and JSON-null entries are skipped.
					Object item = l.opt(i);
					if(item == null || "null".equals(item.toString()))
						continue;

					JSONObject j_i = (JSONObject)item;
					
					// A non-object entry or a non-array "e" throws ClassCastException, which the
					// outer catch turns into a null result.
					JSONArray event = (JSONArray) j_i.get("e");	
					HashMap<String,Object> epgListItem = new HashMap<String,Object>();
					for(int ii = 0; ii < event.length(); ++ii){
						HashMap<String,String> eventMap_1 = new HashMap<String,String>();
						JSONObject j_ii = (JSONObject)event.opt(ii);//得到json数组下每个组的json对象
						
						eventMap_1.put("ty", j_ii.getString("ty"));
						eventMap_1.put("id", j_ii.getString("id"));
						// Colons are stripped from the time, so "20:30" becomes "2030".
						eventMap_1.put("t", j_ii.getString("t").replace(":", ""));
						eventMap_1.put("na", j_ii.getString("na"));	
						// Events are keyed "<key>0", "<key>1" and so on in array order, and the
						// HashMap keeps no order, so callers rebuild it from the suffix.
						epgListItem.put("<key>" + ii, eventMap_1);
					}

					epgListItem.put("d", j_i.get("d"));
						
					epgList.add(epgListItem);
				}
			}
			catch (JSONException e) {
				// A single malformed entry discards the whole list instead of returning a partial
				// one.
				epgList = null;
			}
		}catch (Exception e) {
			epgList=  null;
		}
		
		return epgList;
	}
}
