/*
 * Turns a JSON reply into nested maps: top-level strings "s", "c", "su", "sn" and "sc", plus an
 * "al" list. Each "al" entry carries "ai", "an", "ac" and a "vl" list of maps holding "v", "t",
 * "p" and "u". Every key except the top-level "c" is required. A JSONException from any of them
 * discards everything read so far and returns only "s" = "F" and "c" = "parse error".
 */
package com.vellatro.livevideo.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDiversityInfo {
	public static Map<String,Object> parse(JSONObject jsonObject){
		Map<String,Object> result=new HashMap<String, Object>();
		List<Map<String,Object>> specialList=new ArrayList<Map<String,Object>>();
 		try{
  			result.put("s",jsonObject.getString("s"));
   			 
   			// The inner catch makes "c" optional: when it is absent the map simply lacks it and
   			// parsing goes on.
   			try{
  				result.put("c", jsonObject.getString("c"));
  		  	}catch (JSONException e) {
  			}
   			result.put("su",jsonObject.getString("su"));
  			result.put("sn",jsonObject.getString("sn"));
  			result.put("sc",jsonObject.getString("sc"));
 				JSONArray jsonArray = new JSONArray(jsonObject.getString("al"));
 			for (int i = 0; i < jsonArray.length(); i++) {
 				// The cast expects each element to be an object; a ClassCastException is not a
 				// JSONException, so this handler does not catch it and it leaves the method.
 				JSONObject specialObject = (JSONObject)jsonArray.opt(i);
 				Map<String,Object> specialItem=new HashMap<String, Object>();
 				specialItem.put("ai", specialObject.getString("ai"));
 				specialItem.put("an", specialObject.getString("an"));
  				specialItem.put("ac",specialObject.getString("ac"));
 				JSONArray diversityArray = new JSONArray(specialObject.getString("vl"));
  				List<Map<String,String>> diversityList=new ArrayList<Map<String,String>>();
 				// An empty "vl" array gives the entry an empty list, not a failure.
 				for (int j = 0; j < diversityArray.length(); j++) {
 					JSONObject diversityObject = (JSONObject)diversityArray.opt(j);
 					Map<String,String> sourceItem=new HashMap<String, String>();
 					sourceItem.put("v", diversityObject.getString("v"));
 					sourceItem.put("t", diversityObject.getString("t"));
 					sourceItem.put("p",diversityObject.getString("p"));
 					sourceItem.put("u",diversityObject.getString("u"));
  					diversityList.add(sourceItem);
 				}
  				specialItem.put("vl",diversityList);
  			  specialList.add(specialItem);
 			}
 			result.put("al", specialList);
 		}catch (JSONException e) {
			result=new HashMap<String, Object>();
			result.put("s", "F");
 			result.put("c", "parse error");
		}
 		 
		return result;
	}

}
