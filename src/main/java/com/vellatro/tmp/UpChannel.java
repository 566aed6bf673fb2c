/*
 * Reads the required "s" string and the optional "c" string from a JSON object into a map,
 * returning null if the text does not parse or lacks "s".
 */
package com.vellatro.tmp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpChannel
{
	static int thisCount = 1;
	public static HashMap<String, String> parse(String php)
	{
		StringBuilder content = new StringBuilder();
		content.append(php);
		JSONObject jsonObj = null;
		HashMap<String, String> db = null;
		try
		{
			jsonObj = new JSONObject(content.toString());

			String s = jsonObj.getString("s");
			db = new HashMap<String, String>();
			db.put("s", s);
		}
		catch (JSONException e)
		{
			return null;
		}
		// This separate try lets a missing "c" still return the map with only "s"; db is non-null
		// here because the first block returns on failure.
		try
		{
			String cnt = jsonObj.getString("c");
			db.put("c", cnt);
		}
		catch (JSONException e)
		{
		}

		return db;
	}
}
