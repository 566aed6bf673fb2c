/*
 * Posts userid, checkid, movieid, sourceid and diversityid to the play-URL endpoint and returns
 * the raw reply text as the URL.
 */
package com.vellatro.tmp;

import com.vellatro.livevideo.net.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class GetPlayUrl {
	
	private static String uri = HttpUtil.jsonAddress+"/epg_PlayUrl.php";
	
	public static String get(String userid, String checkid, String movieid,String sourceid,String diversityid){
		String playUrl="";
		Map<String, String> params = new HashMap<String, String>();
		// 设置请求参数
		params.put("userid", userid);
		params.put("checkid", checkid);
		params.put("movieid", movieid);
		params.put("sourceid", sourceid);
		params.put("diversityid", diversityid);
		// Sends the same request ten times and keeps only the last reply.
		for (int i=0; i<10;i++){
			// post方式请求
			playUrl = HttpUtil.switchGetPost(uri, params, HttpUtil.Manner.post);
		}
		
		return playUrl;
	}
	
}
