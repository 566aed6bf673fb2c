/*
 * Turns a JSON object into nested maps: top-level string fields plus a list "al" of maps, each
 * holding three strings and a list "vl" of five-string maps. If any required key is missing or a
 * nested array fails to parse, the whole result becomes a two-entry error map instead.
 */
package com.vellatro.tools.rhaiqiyi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDiversityInfo {

	/*
	 *将分集JSON数据解析到一个Map中，解析失败时返回 s=F 的Map
	 */
	public static Map<String,Object> parse(JSONObject obj) {
		Map<String,Object> map = new HashMap<String,Object>();
		List<Map<String, Object>> diversityList = new ArrayList<Map<String, Object>>();
		try {
			map.put("s", obj.getString("s"));
			// "c" is optional: when it is absent the map simply has no "c" key, while every other
			// key read here is required.
			try
			{
				map.put("c", obj.getString("c"));
			}
			catch(JSONException e){}
			map.put("su", obj.getString("su"));
			map.put("sn", obj.getString("sn"));
			map.put("sc", obj.getString("sc"));
			// The "al" and "vl" values are read as strings and reparsed as JSON array text, so an
			// empty array yields an empty list.
			JSONArray arr=new JSONArray(obj.getString("al")); 
			for (int i=0; i<arr.length(); i++)
			{
				JSONObject obj2 = (JSONObject)arr.opt(i);
				Map<String, Object> diversity = new HashMap<String, Object>();
				diversity.put("ai", obj2.getString("ai"));
				diversity.put("an", obj2.getString("an"));
				diversity.put("ac", obj2.getString("ac"));
				JSONArray arr2 = new JSONArray(obj2.getString("vl"));
				List<Map<String, String>> subDiversityList = new ArrayList<Map<String, String>>();
				for (int j=0; j<arr2.length(); j++)
				{
					JSONObject obj3 = (JSONObject)arr2.opt(j);
					Map<String, String> subDiversity = new HashMap<String, String>();
					subDiversity.put("v", obj3.getString("v"));
					subDiversity.put("t", obj3.getString("t"));
					subDiversity.put("p", obj3.getString("p"));
					subDiversity.put("u", obj3.getString("u"));
					subDiversity.put("vrs", obj3.getString("vrs"));
					subDiversityList.add(subDiversity);
				}
				diversity.put("vl", subDiversityList);
				diversityList.add(diversity);
			}
			map.put("al", diversityList);
		} catch (JSONException e) {
			// Partial results are dropped, so callers see only s="F" and c="parse error".
			map = new HashMap<String,Object>();
			map.put("s", "F");
			map.put("c", "parse error");
		}
		return map;
	}	
}
