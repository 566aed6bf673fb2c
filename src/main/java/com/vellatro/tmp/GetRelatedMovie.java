package com.vellatro.tmp;

import com.vellatro.livevideo.net.HttpUtil;
import com.vellatro.livevideo.tools.LogCat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRelatedMovie {
	private static String uri = HttpUtil.jsonAddress + "/epg_RelatedMovie.php";

	/**
	 * Every entry in "info" must carry all nine fields. One missing field throws JSONException and
	 * no partial list is returned. A response that is not JSON also throws.
	 */
	public static List<Map<String, Object>> get(String movieId, String start,
			String num) throws NullPointerException, JSONException {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		Map<String, String> params = new HashMap<String, String>();
		// 设置请求参数
		params.put("movieid", movieId);
		// start and num are forwarded as given, as strings.
		params.put("start", start);
		params.put("num", num);
		// post方式请求
		String json = HttpUtil.switchGetPost(uri, params, HttpUtil.Manner.post);
		LogCat.out("GetRelatedMovie", json);
		// 解析数据

		JSONObject str = new JSONObject(json);
		JSONArray str2 = str.getJSONArray("info");

		for (int i = 0; i < str2.length(); i++) {
			JSONObject str3 = (JSONObject) str2.opt(i);
			Map<String, Object> item = new HashMap<String, Object>();
			String id = str3.getString("id");
			String type = str3.getString("type");
			String name = str3.getString("name");
			String poster = str3.getString("poster");
			String score = str3.getString("score");
			String format = str3.getString("format");
			String description = str3.getString("description");
			String integrity = str3.getString("integrity");
			String flag = str3.getString("flag");
			item.put("id", id);
			item.put("type", type);
			item.put("name", name);
			item.put("poster", poster);
			item.put("score", score);
			item.put("format", format);
			item.put("description", description);
			item.put("integrity", integrity);
			item.put("flag", flag);
			resultList.add(item);
		}
		return resultList;
	}

}
