/*
 * Posts userid, checkid and movieid to the episode-list endpoint and builds one map per episode
 * from the first source in the reply whose sourceid is in an accepted list. Each map carries id,
 * name, sourceid, diversityNum and flag, all as strings, and the list is then ordered by
 * diversityNum.
 */
package com.vellatro.tmp;

import com.vellatro.livevideo.net.HttpUtil;
import com.vellatro.livevideo.tools.LogCat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDiversityAll {
	
	private static String uri = HttpUtil.jsonAddress+"/epg_DiversityAll.php";
	
	public static List<Map<String, Object>> get(String userid, String checkid, String movieid, String moviename)throws NullPointerException, JSONException{
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		Map<String, String> params = new HashMap<String, String>();
		
		// 设置请求参数
		params.put("userid", userid);
		params.put("checkid", checkid);
		params.put("movieid", movieid);
		
		// post方式请求
		String json = HttpUtil.switchGetPost(uri,params,HttpUtil.Manner.post);
		LogCat.out("GetDiversityAll", json);
		//解析数据
		String StrSourceId[] = {"1", "2", "3" , "4" , "6" , "7" , "9" , "10" , "11"};
		List<String> SourceId = Arrays.asList(StrSourceId);
		// An empty reply gives an empty list; a null reply makes length() throw
		// NullPointerException.
		if (json.length() > 0) {
			JSONObject root = new JSONObject(json);
			JSONArray sources = root.getJSONArray("source");
			// Sources are scanned in reply order, not in the order of the accepted list.
			for (int x = 0; x < sources.length(); x++) {
				JSONObject source = (JSONObject) sources.opt(x);
				String sourceid = source.getString("sourceid");
				if (SourceId.contains(sourceid)) {
					JSONArray sourceInfos = source.getJSONArray("sourceinfo");
					for (int y = 0; y < sourceInfos.length(); y++) {
						Map<String,Object> item = new HashMap<String,Object>();
						JSONObject info = (JSONObject)sourceInfos.opt(y);
						String id = info.getString("id");
						String name = info.getString("name");
						String diversityNum = info.getString("diversityNum");
						String flag = info.getString("flag");
						item.put("id", id);
						item.put("name", name);
						item.put("sourceid", sourceid);
						item.put("diversityNum", diversityNum);
						item.put("flag", flag);
						resultList.add(item);
						if (!name.equals("") && name .length() <= 0) {
						}
					}
					// Stops after the first accepted source, so the list holds only that source's
					// episodes.
					break;
				}

			}
		}
		// For every i, each j from 0 swaps i and j when episode i is lower, which leaves the list
		// ascending: numbers 3,1,2 become 1,3,2 at i=1 and 1,2,3 at i=2.
		if (resultList.size() > 1) {
			for (int i = 0; i < resultList.size(); i++) {
				for (int j = 0; j < resultList.size(); j++) {
					String strNumI = (String)resultList.get(i).get("diversityNum");
					String strNumJ = (String)resultList.get(j).get("diversityNum");
					// Two empty numbers end the inner pass for this i; an empty number paired with
					// a non-empty one makes parseInt throw NumberFormatException.
					if ( strNumI.equals("") && strNumJ.equals("")) {
						break;
					} else {
				int diversityNumI = Integer.parseInt((String)resultList.get(i).get("diversityNum"));
				int diversityNumJ = Integer.parseInt((String)resultList.get(j).get("diversityNum"));
				if (diversityNumI < diversityNumJ) {
					Map<String,Object> item = resultList.get(j);
					resultList.set(j, resultList.get(i));
					resultList.set(i, item);
				}
			}
		}
	}
		}
		
		return resultList;
	}
}
