/*
 * Parses a JSON text into a header map of "s", "to" and optional "c", followed by one map per "l"
 * element, with item fields stored under different keys than in the JSON. Unparseable text or a
 * missing "s" or "to" returns null.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISubmenuInfo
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
			// An entry without "i", "t", "n", "p" or "des" is skipped.
			JSONArray arr = jsonObj.getJSONArray("l");
			for (int i = 0; i < arr.length(); i++)
			{
				// The per-item try lets the loop continue past a bad element, whereas the outer
				// try alone would end it.
				try
				{
				JSONObject obj = (JSONObject)arr.opt(i);
				HashMap<String, String> hItemMap = new HashMap<String, String>();
				
				String idStr = obj.getString("i");
				hItemMap.put("i", idStr);
				
				// Keys are remapped on the way in: JSON "t" goes to "n", "n" to "t", "p" to "c"
				// and "des" to "p", while "i" keeps its name, so callers must read the renamed
				// keys.
				String nameStr = obj.getString("t");
				hItemMap.put("n", nameStr);
				
				String tLable = obj.getString("n");
				hItemMap.put("t", tLable);
				
				String cont = obj.getString("p");
				hItemMap.put("c", cont);
			
				String poster = obj.getString("des");
				hItemMap.put("p", poster);
		
								
				hlis.add(hItemMap);
				}
				catch (JSONException e)
				{
				}
			}
		}
		catch (JSONException e)
		{
		}
		return hlis;
	}
}
