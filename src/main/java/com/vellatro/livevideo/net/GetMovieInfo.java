/*
 * Flattens a movie-detail JSON object into one string map. It copies twelve top-level keys, "s"
 * through "mp", and twelve credit fields from the nested "da" object, which are stored under their
 * own names beside them. All twenty-four are required, "c" included.
 */
package com.vellatro.livevideo.net;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMovieInfo {
	public static HashMap<String,String> parse(JSONObject jsonObject){
		HashMap<String,String> result=new HashMap<String, String>();
		 
 		try{
  			result.put("s",jsonObject.getString("s"));
 			result.put("c", jsonObject.getString("c"));
 			result.put("t", jsonObject.getString("t"));
 			result.put("n", jsonObject.getString("n"));
 			result.put("p", jsonObject.getString("p"));
 			result.put("w", jsonObject.getString("w"));
 			result.put("h", jsonObject.getString("h"));
  			result.put("mt",jsonObject.getString("mt"));
  			result.put("ma",jsonObject.getString("ma"));
  			result.put("mc",jsonObject.getString("mc"));
  			result.put("ms",jsonObject.getString("ms"));
  			result.put("mp",jsonObject.getString("mp"));
   			// A missing or non-object "da", like any other missing key, goes to the catch. The
   			// catch replaces the partly filled map with just "s" = "F" and "c" = "parse error", so
   			// a failed parse is told apart by "s" alone.
   			JSONObject descJsonObject = jsonObject.getJSONObject("da");
   			result.put("director", descJsonObject.getString("director"));
   			result.put("maker", descJsonObject.getString("maker"));
   			result.put("mainActor", descJsonObject.getString("mainActor"));
   			result.put("actor", descJsonObject.getString("actor"));
   			result.put("songwriter", descJsonObject.getString("songwriter"));
   			result.put("composer", descJsonObject.getString("composer"));
   			result.put("host", descJsonObject.getString("host"));
   			result.put("guest", descJsonObject.getString("guest"));
   			result.put("dubber", descJsonObject.getString("dubber"));
   			result.put("stars", descJsonObject.getString("stars"));
   			result.put("producer", descJsonObject.getString("producer"));
   			result.put("writer", descJsonObject.getString("writer"));
   			}catch (JSONException e) {
			result=new HashMap<String, String>();
			result.put("s", "F");
 			result.put("c", "parse error");
		}
		 
		return result;
	}

}
