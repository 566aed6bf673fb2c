/*
 * Parses a JSON text into a list whose first map carries "s" and, when present, "c". It is
 * followed by a map per "l" element holding the "i", "n", "p", "d" and "f" strings. Invalid JSON
 * or a missing "s" returns null, while a missing or malformed "l" yields the header alone or a
 * truncated item list.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IServiceList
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
			try {
				String cnt = jsonObj.getString("c");
				db.put("c", cnt);
			    } catch (JSONException e) {}
			
			hlis.add(db);
		}
		catch (JSONException e)
		{
			return null;
			
		}
		
		
		try
		{
			JSONArray arr = jsonObj.getJSONArray("l");
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject obj = (JSONObject)arr.opt(i);
				HashMap<String, String> hItemMap = new HashMap<String, String>();
				
				// All five keys are required per item; the first item lacking one stops any
				// further items from being read.
				String idStr = obj.getString("i");
				hItemMap.put("i", idStr);
				
				String nameStr = obj.getString("n");
				hItemMap.put("n", nameStr);
				
				String pStr = obj.getString("p");
				hItemMap.put("p", pStr);
				
				
				String descStr = obj.getString("d");
				hItemMap.put("d", descStr);
								
				String freeStr = obj.getString("f");
				hItemMap.put("f", freeStr);
				
				
				
				hlis.add(hItemMap);
			}
		}
		catch (JSONException e)
		{
		}
		return hlis;
	}
}
