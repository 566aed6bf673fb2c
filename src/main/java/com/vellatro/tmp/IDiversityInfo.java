/*
 * Turns a JSON text into a list of maps. Index 0 holds the top-level fields, and each later entry
 * holds one element of the "al" array. Unparseable text or a missing required top-level field
 * yields null. A failure inside "al" stops the loop and returns whatever was already collected.
 */
package com.vellatro.tmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IDiversityInfo
{
	public static List<HashMap<String, Object>> parse(String php)
	{
		List<HashMap<String, Object>> hlis = new ArrayList<HashMap<String, Object>>();
		StringBuilder content = new StringBuilder();
		content.append(php);
		JSONObject jsonObj = null;
		
		try {
			jsonObj = new JSONObject(content.toString());
			
			String s = jsonObj.getString("s");
			HashMap<String, Object> db = new HashMap<String, Object>();
			db.put("s", s);
			
			// "c" is optional; when it is absent, the key is left out of the header map instead of
			// failing the parse.
			try{
				String c = jsonObj.getString("c");
				db.put("c", c);
				}catch(JSONException e){}
			String sn = jsonObj.getString("sn");
			db.put("sn", sn);
			String su = jsonObj.getString("su");
			db.put("su", su);
			String sc = jsonObj.getString("sc");
			db.put("sc", sc);
			
			hlis.add(db);
			
		} catch (JSONException e) {
				// Returning here also keeps the second block from running with a null jsonObj.
				return null;
			   }
		
		
		try {
			JSONArray arr = jsonObj.getJSONArray("al");
			// A bad item ends the whole loop, so items before it stay in the list and items after
			// it are dropped; for example, a third item lacking "an" leaves the header plus two
			// items.
			for(int i=0; i<arr.length(); i++)
			{
				JSONObject obj = (JSONObject) arr.opt(i);
				
				HashMap<String, Object> hItemMap = new HashMap<String, Object>();		
						
				String ai = obj.getString("ai");
				hItemMap.put("ai", ai);
				
				String an = obj.getString("an");
				hItemMap.put("an", an);
			
				String ac = obj.getString("ac");
				hItemMap.put("ac", ac);
				
			    JSONArray arr2 = obj.getJSONArray("vl");
			    List<HashMap<String, String>> vl = new ArrayList<HashMap<String, String>>();
			    hItemMap.put("vl", vl);
			    for (int j= 0; j<arr2.length(); j++){
			    	
			    	JSONObject obj2 = (JSONObject) arr2.opt(j);
			    	HashMap<String, String> h2 = new HashMap<String, String>();
			    	String videoId = obj2.getString("videoId");
					h2.put("videoId", videoId);
					
					String title = obj2.getString("title");
					h2.put("title", title);
					
					String tvId = obj2.getString("tvId");
					h2.put("tvId", tvId);
					
				    String videoOrder = obj2.getString("videoOrder");
				    h2.put("videoOrder", videoOrder);
				    	
				    // Because it is overwritten on each pass, "u" ends up holding only the last
				    // video map of "vl", while "vl" holds all of them in array order.
				    hItemMap.put("u", h2);	
				    vl.add(h2);
			    	}
							
				hlis.add(hItemMap);
			}
		} catch (JSONException e) {
			
		}
		return hlis;
	}
}
