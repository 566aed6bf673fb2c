/*
 * Parses a JSON text into a list whose first map holds "s", optional "c" and "to". It is followed
 * by one map per element of "l", with eight string fields copied under their JSON keys.
 * Unparseable text or a missing "s" or "to" returns null.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRelatedProgram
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
			
			String s = jsonObj.getString("s");
			HashMap<String, String> db = new HashMap<String, String>();
			db.put("s", s);
			
			// An absent "c" is tolerated and simply leaves the key out of the header.
			try {
				String cnt = jsonObj.getString("c");
				db.put("c", cnt);
			    } catch (JSONException e) {}
			
			String to = jsonObj.getString("to");
			db.put("to", to);
			
			hlis.add(db);
		}
		catch (JSONException e)
		{
			return null;
			
		}
		
		
		try
		{
			JSONArray arr = jsonObj.getJSONArray("l");
			// The first element lacking one of the eight keys ends the loop, and earlier elements
			// remain in the result.
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.opt(i);
				HashMap<String, String> hItemMap = new HashMap<String, String>();
				
				String idStr = obj.getString("i");
				hItemMap.put("i", idStr);
				
				String nameStr = obj.getString("n");
				hItemMap.put("n", nameStr);
				String typeStr = obj.getString("t");
				hItemMap.put("t", typeStr);
				String cnt = obj.getString("c");
				hItemMap.put("c", cnt);
				String poster = obj.getString("p");
				hItemMap.put("p", poster);
				String heat = obj.getString("h");
				hItemMap.put("h", heat);
				String sCount = obj.getString("w");
				hItemMap.put("w", sCount);
				String urlStr = obj.getString("u");
				hItemMap.put("u", urlStr);
								
				hlis.add(hItemMap);
			}
		}
		catch (JSONException e)
		{
		}
		return hlis;
	}
}
