/*
 * Parses a JSON text into a header map of "s", "to" and optional "c", then one map per "l" element
 * holding its "i", "n" and "u" strings. Unparseable text or a missing "s" or "to" returns null,
 * whereas a problem in "l" keeps the items read so far.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISourceInfo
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
			String to = jsonObj.getString("to");
			db.put("to", to);
			try{
			String c = jsonObj.getString("c");
			db.put("c", c);
			}
			catch(Exception e){}
			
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
				
				String idStr = obj.getString("i");
				hItemMap.put("i", idStr);
				
				String nameStr = obj.getString("n");
				hItemMap.put("n", nameStr);
				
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
