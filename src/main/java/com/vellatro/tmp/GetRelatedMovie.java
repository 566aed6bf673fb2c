/*
 * Posts a movie ID with start and num to the related-movie endpoint, and turns each element of the
 * reply's info array into a map of nine string fields, kept in reply order.
 */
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
	 * start and num are sent to the server unchanged, as strings.
	 */
	public static List<Map<String, Object>> get(String movieId, String start,
			String num) throws NullPointerException, JSONException {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		Map<String, String> params = new HashMap<String, String>();
		// 设置请求参数
		params.put("movieid", movieId);
		params.put("start", start);
		params.put("num", num);
		// post方式请求
		String json = HttpUtil.switchGetPost(uri, params, HttpUtil.Manner.post);
		LogCat.out("GetRelatedMovie", json);
		// 解析数据

		JSONObject root = new JSONObject(json);
		JSONArray infos = root.getJSONArray("info");

		for (int i = 0; i < infos.length(); i++) {
			JSONObject info = (JSONObject) infos.opt(i);
			Map<String, Object> item = new HashMap<String, Object>();
			String id = info.getString("id");
			String type = info.getString("type");
			String name = info.getString("name");
			String poster = info.getString("poster");
			String score = info.getString("score");
			String format = info.getString("format");
			String description = info.getString("description");
			String integrity = info.getString("integrity");
			String flag = info.getString("flag");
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
