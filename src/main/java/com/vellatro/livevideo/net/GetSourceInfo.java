/*
 * Parses a source-list reply into a map holding "s", an optional "c", "to" and an "l" list whose
 * entries each hold "i", "n" and "u". Any missing required key drops the partial result and
 * returns only "s" = "F" and "c" = "parse error".
 */
package com.vellatro.livevideo.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSourceInfo {
	public static Map<String,Object> parse(JSONObject jsonObject){
		Map<String,Object> result=new HashMap<String, Object>();
		List<Map<String,String>> sourceList=new ArrayList<Map<String,String>>();
 		try{
  			result.put("s",jsonObject.getString("s"));
   			 
   			// Swallowing the exception here lets a reply without "c" still parse.
   			try{
  				result.put("c", jsonObject.getString("c"));
  		  	}catch (JSONException e) {
  			}
  			result.put("to",jsonObject.getString("to"));
 				JSONArray jsonArray = new JSONArray(jsonObject.getString("l"));
 			// An empty "l" array gives an empty list under "l", not a failure.
 			for (int i = 0; i < jsonArray.length(); i++) {
 				JSONObject sourceObject = (JSONObject)jsonArray.opt(i);
 				Map<String,String> sourceItem=new HashMap<String, String>();
 				sourceItem.put("i", sourceObject.getString("i"));
 				sourceItem.put("n", sourceObject.getString("n"));
 				sourceItem.put("u",sourceObject.getString("u"));
  			  sourceList.add(sourceItem);
 			}
 			result.put("l", sourceList);
 			}catch (JSONException e) {
			result=new HashMap<String, Object>();
			result.put("s", "F");
 			result.put("c", "parse error");
		}
 		 
		return result;
	}

}
