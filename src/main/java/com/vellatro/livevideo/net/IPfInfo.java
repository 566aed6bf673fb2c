/*
 * Parses programme-guide replies in two shapes. parse returns a list whose first map holds the
 * required top-level "t", and each later map holds the six string fields of one "l" entry.
 * parsePFInfo builds, for each channel name "cn", a list of PFInfo whose start and end are
 * milliseconds derived from the day "d" and each programme's "t". parse returns null only when the
 * text is not JSON or "t" is missing; parsePFInfo returns null on an empty "l" or any parse error.
 */
package com.vellatro.livevideo.net;

import android.text.format.Time;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.utils.PFInfo;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPfInfo {
	private static final String TAG = "IPfInfo";
	
	public static List<HashMap<String, String>> parse(String result) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		JSONObject save;
		try {
			save = new JSONObject(strbu.toString());
			
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("t", save.getString("t"));
				
			list.add(args);
		} catch (JSONException e) {
			return null;
		}		
		
		JSONArray array;
		// A missing or non-array "l" is swallowed, leaving only the header map in the result.
		try {
			
			array = save.getJSONArray("l");
			
			for (int i = 0; i < array.length(); i++) {
				// The per-entry try means one malformed entry is logged and skipped while the rest
				// still load.
				try {
					JSONObject object = ((JSONObject)array.opt(i));
					HashMap<String, String> args = new HashMap<String, String>();
					args.put("c", object.getString("c"));
					args.put("n", object.getString("n"));
					args.put("it", object.getString("it"));
					args.put("i", object.getString("i"));
					args.put("ft", object.getString("ft"));
					args.put("f", object.getString("f"));
					list.add(args);
				} catch (JSONException e) {
					Common.Logv(TAG, "parse entry " + i + " JSONException:" + e);
				}
			}
		} catch (JSONException e) {
		}
		return list;
	}

	// 解析节目单
	public static Map<String,List<PFInfo>> parsePFInfo(String result)
	{
		Common.Logv(TAG, "parseTodayPFInfo in!");
		Map<String,List<PFInfo>> m_mapChannelPF = new HashMap<String,List<PFInfo>>();
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		try {			
			JSONObject save = new JSONObject(strbu.toString());
			JSONArray scheduleAll = save.getJSONArray("l");
			int iLen = scheduleAll.length();
			
			// An empty schedule array gives null rather than an empty map, so a null result does
			// not by itself mean the reply was malformed.
			if(iLen <= 0)
			{
				Common.Logv(TAG,"parseTodayPFInfo : "+ iLen);
				m_mapChannelPF = null;
			}
			else
			{
				for(int i = 0; i < scheduleAll.length();i++)
				{
					Common.Logv(TAG,"parseTodayPFInfo i:"+ i);
					JSONObject pfList = (JSONObject) scheduleAll.opt(i);
					String channelName = "";
					channelName = pfList.getString("cn");
					String date = pfList.getString("d"); 
					JSONArray pfInfo = pfList.getJSONArray("e");
					
					List<PFInfo> listPF = new ArrayList<PFInfo>();
					long tmpEndTime = 0;
					// Programmes are walked from last to first so each one's end can be set to the
					// start of the programme after it, and the last programme keeps end 0. For
					// example, starts of 19:00, 20:00 and 21:00 give ends of 20:00, 21:00 and 0,
					// and the list is stored in that reverse order.
					for(int j = pfInfo.length()-1;j >=0; j--)
					{
						PFInfo ndPFInfo = new PFInfo();
						Common.Logv(TAG,"parseTodayPFInfo j:"+ j);
						JSONObject pf = (JSONObject) pfInfo.opt(j);
						ndPFInfo.program = pf.getString("na");	
						String  date_time = pf.getString("t");
						Common.Logv(TAG,"parseTodayPFInfo curProgmName:"+ ndPFInfo.program);
						//将日期和时间转换为long类型的毫秒数
						Time start_time = new Time();
						// Combines the programme time with the day into start_time; toMillis(true)
						// tells Time to ignore its daylight-saving flag when converting.
						StrUtil.parseTime(date_time, date,start_time,true);
						ndPFInfo.start = start_time.toMillis(true);
						ndPFInfo.end = tmpEndTime;
						tmpEndTime = ndPFInfo.start;
						listPF.add(ndPFInfo);
				
					}
					// A later element with the same "cn" replaces the earlier channel's list.
					m_mapChannelPF.put(channelName, listPF);
				}
			}
		} catch (JSONException e) {
			Common.Logv(TAG,"parseTodayPFInfo JSONException:"+ e);
			// A failure partway through discards every channel already parsed.
			m_mapChannelPF = null;
		}
		return m_mapChannelPF;
	}
	
}
