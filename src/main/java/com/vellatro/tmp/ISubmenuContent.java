/*
 * Parses a JSON text into a header map of "s", "to" and optional "c", followed by one map per
 * element of "l" with seven string fields. Unparseable text or a missing "s" or "to" gives null.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ISubmenuContent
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
			JSONArray arr = jsonObj.getJSONArray("l");
			// Item keys are copied unchanged from the JSON. If any of the seven is absent in one
			// element, that element and all later ones are left out; for example, with an "l" of
			// four items where the third lacks "h", the result has the header and two items.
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
				
				String webPage = obj.getString("c");
				hItemMap.put("c", webPage);
				
				String strpic  = obj.getString("p");
				hItemMap.put("p", strpic);
				
				String heat = obj.getString("h");
				hItemMap.put("h", heat);
				String subPlayCounts = obj.getString("w");
				hItemMap.put("w", subPlayCounts);
				
								
				hlis.add(hItemMap);
			}
		}
		catch (JSONException e)
		{
		}
		return hlis;
	}
}
