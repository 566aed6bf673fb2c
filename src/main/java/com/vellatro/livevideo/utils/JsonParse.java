/*
 * Converts server JSON replies into Java collections: program lists per channel, a single DVB data
 * record, operator config records and VOD menu entries. The methods share no state and can be
 * called in any order. Each method reads a status field or an array and signals an unusable reply
 * by returning null, with a partial result in only a few cases. Where a list is returned, its
 * first element is often a header map holding the top-level fields, followed by one map per array
 * item.
 */
package com.vellatro.livevideo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

	final static String TAG = JsonParse.class.getSimpleName();

	//按频道名解析PF节目信息
	public static Map<String, List<PFInfo>> parsePFInfo(JSONObject jsonObject) {
		// Returns null for a null input, a missing or empty "l" array, or any entry without a "cn"
		// name.
		Map<String, List<PFInfo>> mPFInfo = null;
		if (jsonObject == null) {
			LogUtil.error(TAG, "jsonObject is null!");
			return null;
		} else {
			mPFInfo = new HashMap<String, List<PFInfo>>();
		}

		try {
			JSONArray jsonArray = jsonObject.optJSONArray("l");//得到json的l数组

			if (jsonArray == null) {
				mPFInfo = null;
			} else {
				int num = jsonArray.length();//l数组的个数

				if (num > 0) {
					for (int index = 0; index < jsonArray.length(); index++) {//遍历l数组下的所有的组
						JSONObject jsonObject2 = null;
						try {
							// The cast sits inside its own try, so a non-object entry is logged,
							// becomes null and is skipped.
							jsonObject2 = (JSONObject) jsonArray.opt(index);//得到json数组里每组的json对象
						} catch (Exception e) {
							LogUtil.trace(TAG, "jsonObject2 Exception");
						}
						if (jsonObject2 == null) {
							LogUtil.trace(TAG, "parsePFInfo jsonObject2 is null");
							continue;
						}

						// getString throws when "cn" is missing, which discards the whole map, not
						// just this entry.
						String channelName = jsonObject2.getString("cn");//得到频道名cn的值

						LogUtil.trace(TAG, "parseTodayPFInfo Index :" + index);//第i组
						LogUtil.trace(TAG, "parseTodayPFInfo : channelName = " + channelName);

						JSONArray jsonArray2 = jsonObject2.optJSONArray("e");
						if (jsonArray2 == null) {
							LogUtil.error(TAG, "parsePFInfo jsonArray2 is null");
							continue;
						}

						List<PFInfo> pfInfoList = new ArrayList<PFInfo>();
						long startSystemTime = 0;
						long endSystemTime = 0;
						// Walking the events backwards lets each event take the start of the event
						// after it as its end. For t values 100, 200 and 300, the items come out
						// as (300000 to 0), (200000 to 300000) and (100000 to 200000), so the list
						// holds the latest event first and that event has an end of 0.
						for (int k = jsonArray2.length() - 1; k >= 0; k--) {//倒遍历，组的个数-1 至 0
							PFInfo pfItem = new PFInfo();
							JSONObject jsonObject3 = (JSONObject) jsonArray2.opt(k);
							
							if (jsonObject3 == null) {
								LogUtil.error(TAG, "parsePFInfo jsonObject3 is null");
								continue;
							}

							pfItem.program = jsonObject3.getString("na");//na节目名称
							String pfInfoStartTime = jsonObject3.getString("t");//得到t时间
							
								// A time that StrUtil.parseLong reports as 0 leaves start
								// unassigned, and the next earlier event takes that unassigned
								// value as its end.
								if(StrUtil.parseLong(pfInfoStartTime) != 0){
									// The times are treated as seconds and multiplied by 1000 to
									// get milliseconds.
									pfItem.start = Long.valueOf(pfInfoStartTime) * 1000;//开始时间的毫秒
								}

							pfItem.end = endSystemTime;
							startSystemTime = pfItem.start;
							endSystemTime = startSystemTime;
							
							pfInfoList.add(pfItem);
						}
						// A repeated channel name overwrites the earlier entry's list.
						mPFInfo.put(channelName, pfInfoList);
					}
				} else {
					LogUtil.error(TAG, "parseTodayPFInfo num is 0!");
					return null;
				}
			}
		} catch (JSONException e) {
			LogUtil.trace(TAG, "parsePFInfo JSONException:" + e);
			mPFInfo = null;
		}
		return mPFInfo;
	}

	public static HashMap<String, String> parseDVBData(JSONObject jo){
		HashMap<String,String> result=null;
		try {
			// optString returns an empty string for a missing key, so a missing "s" fails the "T"
			// check and returns null. The check ignores case, so "t" also passes.
			String state=jo.optString("s");
			if( state != null && state.compareToIgnoreCase("T") != 0)
			{
				LogUtil.trace(TAG, " parseOperatorInfo  s ! = T");
				return null;
			}
			if(state != null)
			{
				LogUtil.trace(TAG, "result " + state + " obj " + jo.toString());
			}
			JSONObject operator=jo.optJSONObject("data");
			// Missing or empty "data" leaves the result null. Absent fields inside it are stored
			// as empty strings.
			if (operator!=null && operator.length()>0)
			{
				String netid=operator.optString("netid");
				String netname=operator.optString("netname");
				String url=operator.optString("url");
				String md5=operator.optString("md5");
				String version=operator.optString("v");
				String force=operator.optString("force");
				String optional=operator.optString("optional");
				if(version!=null && netid!=null && netname!=null && url!=null && md5!=null)
				{
					result=new HashMap<String, String>();
					result.put("version", version);
					result.put("netid", netid);
					result.put("netname", netname);
					result.put("url", url);
					result.put("md5", md5);
					result.put("force", force);
					result.put("optional", optional);
					LogUtil.debug(TAG, "version"+version);
					LogUtil.debug(TAG, "netid="+netid);
					LogUtil.debug(TAG, "netname="+netname);
					LogUtil.debug(TAG, "url="+url);
					LogUtil.debug(TAG, "md5="+md5);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static List<HashMap<String,String>> parseOperatorConfig(JSONObject jo){
		List<HashMap<String, String>> result=new ArrayList<HashMap<String,String>>();
		try {
			// A status other than "T", a missing "s", "v" or "data", or a null input all end in a
			// null result through the catch.
			if(jo.getString("s").compareToIgnoreCase("T") != 0)
			{
				result = null;
			}
			else
			{
				HashMap<String, String> version=new HashMap<String, String>();
				String v = jo.getString("v");
				if (v!=null)
				{
					version.put("v", v);
				}
				// The version map is always the first element, followed by one record per "data"
				// item.
				result.add(version);
				JSONArray jsonArray = jo.getJSONArray("data");
				for(int i=0;i<jsonArray.length();i++)
				{
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					HashMap<String, String> record=new HashMap<String, String>();
					// All six fields are required, so one incomplete record makes the whole result
					// null.
					record.put("name", jsonObject.getString("name"));
					record.put("index", jsonObject.getString("index"));
					record.put("nid", jsonObject.getString("nid"));
					record.put("v", jsonObject.getString("v"));
					record.put("opid", jsonObject.getString("opid"));
					record.put("desc", jsonObject.getString("desc"));
					result.add(record);
				}
			}
		} catch (Exception e) {
			result=null;
		}
		return result;
	}
	/**
	 * 解析点播二级菜单json数据
	 * @param jsonObject
	 * @return
	 */
	public static List<HashMap<String, String>> parseVodMenuList(JSONObject jsonObject) {
		List<HashMap<String, String>> result = null;
		if(jsonObject != null){
			try {
				String s;//服务器处理情况
				String v;//json格式的版本号。
				String to;//会话ID号
				List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
				HashMap<String, String> map;
				s = jsonObject.optString("s");
				v = jsonObject.optString("v");
				to = jsonObject.optString("to");
				// optString never returns null, so missing header fields are stored as empty
				// strings instead of ending the parse.
				if(s == null || v == null || to == null){//解析错误
					return result;
				}
				map = new HashMap<String, String>();
				map.put("s", s);
				map.put("v", v);
				map.put("to", to);
				list.add(map);
				JSONArray jsonArray = jsonObject.optJSONArray("l");
				// A missing or empty "l" returns null, which drops the header map already built.
				if(jsonArray == null || jsonArray.length() <= 0){
					return result;
				}
				for(int i=0; i  < jsonArray.length(); i++){
					JSONObject jo = (JSONObject)jsonArray.opt(i);
					map = new HashMap<String, String>();
					// Each item needs all five fields, and a missing one throws JSONException,
					// which returns null.
					map.put("i", jo.getString("i"));
					map.put("t", jo.getString("t"));
					map.put("n", jo.getString("n"));
					map.put("p", jo.getString("p"));
					map.put("des", jo.getString("des"));
					list.add(map);
				}
				result = list;
				LogUtil.debug("test", "parse vod menu list size = " + list.size());
			}catch(  JSONException e){
				return result;
			}
		}
		return result;
	}
}
