/*
 * Parses a JSON text into a list of string maps. Entry 0 copies twelve required top-level fields,
 * and each following entry copies twelve credit fields from one element of the "da" array. Any
 * missing top-level field or unparseable text returns null. A problem in "da" ends item parsing
 * but keeps what was already built.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMovieInfo
{
	public static List<HashMap<String, String>> parse(String php)
	{
		List<HashMap<String, String>> hlis = new ArrayList<HashMap<String, String>>();
		StringBuilder content = new StringBuilder();
		
		content.append(php);
		JSONObject jsonObj = null;
		try
		{
			jsonObj = new JSONObject(content.toString());
			
			// getString throws for an absent key, so every one of these fields is mandatory for a
			// non-null result.
			String s = jsonObj.getString("s");
			HashMap<String, String> db = new HashMap<String, String>();
			db.put("s", s);
			
			String cnt = jsonObj.getString("c");
			db.put("c", cnt);
			
			String title = jsonObj.getString("t");
			db.put("t", title);
			
			String des = jsonObj.getString("n");
			db.put("n", des);
			
			String posterUrl = jsonObj.getString("p");
			db.put("p", posterUrl);
			
			String heat = jsonObj.getString("h");
			db.put("h", heat);
			String tpsubCnt = jsonObj.getString("w");
			db.put("w", tpsubCnt);
			
			String score = jsonObj.getString("ms");
			db.put("ms", score);
			String mediaType = jsonObj.getString("mp");
			db.put("mp", mediaType);
			
			String cp = jsonObj.getString("mc");
			db.put("mc", cp);
			String rt = jsonObj.getString("mt");
			db.put("mt", rt);
			
			String oir = jsonObj.getString("ma");
			db.put("ma", oir);
			
			hlis.add(db);
		}
		catch (JSONException e)
		{
			// Returning before the array step also means jsonObj is never null when "da" is read.
			return null;
		}
		try
		{
			// If "da" is missing, the list holds only the header map.
			JSONArray arr = jsonObj.getJSONArray("da");
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.opt(i);
				HashMap<String, String> hItemMap = new HashMap<String, String>();
				
				String director = obj.getString("director");
				hItemMap.put("director", director);
				
				String maker = obj.getString("maker");
				hItemMap.put("maker", maker);
				
				String mainActor = obj.getString("mainActor");
				hItemMap.put("mainActor", mainActor);
				
				String actor = obj.getString("actor");
				hItemMap.put("actor", actor);
				
				// The map key keeps the JSON spelling "songwriter", so callers look it up in
				// lowercase.
				String songWriter = obj.getString("songwriter");
				hItemMap.put("songwriter", songWriter);
				
				String composer = obj.getString("composer");
				hItemMap.put("composer", composer);
				
				String host = obj.getString("host");
				hItemMap.put("host", host);
				
				String guest = obj.getString("guest");
				hItemMap.put("guest", guest);
				
				String dubber = obj.getString("dubber");
				hItemMap.put("dubber", dubber);
				
				String stars = obj.getString("stars");
				hItemMap.put("stars", stars);
				
				String producer = obj.getString("producer");
				hItemMap.put("producer", producer);
				
				String writer = obj.getString("writer");
				hItemMap.put("writer", writer);
				
				// An item missing any of the twelve keys aborts the loop; for example, with three
				// elements and the second incomplete, only the header and the first item are
				// returned.
				hlis.add(hItemMap);
			}
		}
		catch (JSONException e)
		{
		}
		return hlis;
	}
}
