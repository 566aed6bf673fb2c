/*
 * Converts a column-content reply into a map whose "l" entry is a list of per-item string maps,
 * checking each required key as it goes. It catches every Exception, so a null argument or a
 * non-object list element also produces the failure map instead of propagating.
 */
package com.vellatro.livevideo.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 解析栏目内容。
 * 
 * JSONObject 内容:
 a) 业务字典:
 	 - 成功: s = T
 	 - 失败: s = F
 	 - c    : 错误代码
 b) 内容列表[l]{#}:
 	 i: 节目id 
 	 t: 标题
 	 n: 节目名称 
 	 p: 节目海报地址
     h: 纵向截图
 	 w: 横向截图
 c) 其它字典:
 	 - to
 	 - c: 错误代码
 */
public class GetSubmenuContent {

	final static String TAG = GetSubmenuContent.class.getSimpleName();

	public static Map<String,Object> parse(JSONObject jsonObject) {
		Map<String,Object> result = new HashMap<String, Object>();
		List<Map<String,String>> movieList = new ArrayList<Map<String,String>>();
		try {
			result.put("s",jsonObject.getString("s"));
			// A top-level "c" is optional; when it is missing the key is simply left out.
			try{
	            result.put("c", jsonObject.getString("c"));
	        }catch (JSONException e) {
	        }
			result.put("to", jsonObject.getString("to"));
			JSONArray jsonArray = new JSONArray(jsonObject.getString("l"));
	        for (int i = 0; i < jsonArray.length(); i++) {
	        	JSONObject movieObject = (JSONObject)jsonArray.opt(i);
	        	Map<String,String> movieItem = new HashMap<String, String>();
	        	movieItem.put("i", movieObject.getString("i"));
  				movieItem.put("t", movieObject.getString("t"));
  				movieItem.put("n", movieObject.getString("n"));
  				movieItem.put("p", movieObject.getString("p"));
  				movieItem.put("h", movieObject.getString("h"));
  				movieItem.put("w", movieObject.getString("w"));
  				// Besides the fields listed above, each item must also carry its own "c"; one item
  				// without it fails the whole parse.
  				movieItem.put("c", movieObject.getString("c"));
   				movieList.add(movieItem);
	        }
	        result.put("l", movieList);
	    } catch (Exception e) {
			// The fresh map drops "to" and any items already read, leaving only the failure pair.
			result = new HashMap<String, Object>();
			result.put("s", "F");
			result.put("c", "parse error");
		}
		return result;
	}
}
