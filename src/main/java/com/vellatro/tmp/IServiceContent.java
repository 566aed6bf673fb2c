/*
 * Parses a JSON text into a header map of "s" and "c", followed by one map per element of "l"
 * holding seven string fields under the same keys as the JSON. Unparseable text, or a missing "s"
 * or "c", returns null.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IServiceContent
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
			// Because this read is not guarded, a missing "c" makes the method return null before
			// the optional read below is reached.
			String c = jsonObj.getString("c");
			db.put("c", c);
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
			// Items are copied in array order; the first incomplete one stops the loop, leaving
			// the earlier items in the list.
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
				
				String cont = obj.getString("c");
				hItemMap.put("c", cont);
				
				String poster = obj.getString("p");
				hItemMap.put("p", poster);
				
				String heat = obj.getString("h");
				hItemMap.put("h", heat);
				String urlStr = obj.getString("w");
				hItemMap.put("w", urlStr);
				
								
				hlis.add(hItemMap);
			}
		}
		catch (JSONException e)
		{
		}
		return hlis;
	}
}
