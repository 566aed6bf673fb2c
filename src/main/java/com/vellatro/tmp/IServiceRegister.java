/*
 * Reads the required "s" and "c" strings from a JSON object into one map, returning null if the
 * text does not parse or either key is missing.
 */
package com.vellatro.tmp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IServiceRegister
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
			
			String s = jsonObj.getString("s");
			hItemMap = new HashMap<String, String>();
			hItemMap.put("s", s);
			
			String cont = jsonObj.getString("c");
			hItemMap.put("c", cont);
		} 
		catch (JSONException e)
		{
			// The reset is needed because the map is created before "c" is read, so a missing "c"
			// would otherwise leave a partial map.
			hItemMap = null;
		}
		return hItemMap;
	}
}
