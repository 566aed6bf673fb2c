/*
 * Reads the optional "c" and "v" strings from a JSON object into a map. It returns an empty map
 * when both are absent, and null only when the text is not a JSON object.
 */
package com.vellatro.tmp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ILiveVersion
{
	public static HashMap<String, String> parse(String php)
	{
		HashMap<String, String> hItemMap = null;
		StringBuilder content = new StringBuilder();
		content.append(php);
		JSONObject jsonObj = null;
		try 
		{
			jsonObj = new JSONObject(content.toString());
			
			hItemMap = new HashMap<String, String>();
			// Each field sits in its own try, so a missing "c" does not prevent "v" from being
			// read.
			try {
			    String currentVersion = jsonObj.getString("c");
				hItemMap.put("c", currentVersion);
			    } catch ( Exception e) {}
			  
			try {
				String newVersion = jsonObj.getString("v");
				hItemMap.put("v", newVersion);
				} catch ( Exception e) {}
		} 
		catch (JSONException e)
		{
			hItemMap = null;
		}
		return hItemMap;
	}
}
