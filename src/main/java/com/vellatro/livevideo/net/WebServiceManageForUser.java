/*
 * Builds and sends POST requests to a fixed set of web service scripts. serviceList and argList
 * are parallel tables: the same index picks a script file name and the ordered names of the form
 * fields that script receives. get takes a 1-based service number and reads the listed fields from
 * the caller's map in table order. It then posts them to the base path plus the script name, logs
 * the raw response text and returns it.
 */
package com.vellatro.livevideo.net;

import com.vellatro.livevideo.tools.LogCat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @sketch 用户网络管理类
 */
public class WebServiceManageForUser {
	/**
	 * Index i pairs with argList[i], and callers pass i + 1 to get. Adding or reordering an entry
	 * here shifts the number of every later service, and the matching argList row must move with
	 * it.
	 */
	public static String[] serviceList = {
			"VIKU20_FirstLaunch.php", 		// 0
			"VIKU20_Launch.php", 
			"VIKU20_Using.php", 
			"VIKU20_PlayLocal.php", 
			"VIKU20_PlayWeb.php", 			// 4
			"VIKU20_PlayLocalEnd.php", 
			"VIKU20_PlayWebEnd.php",		// 6
			"VIKU20_Exit.php", 
			"VIKU20_EnterChannel.php", 
			"VIKU20_EnterMovie.php", 		// 9
			"VIKU20_UserId.php",			// 10
			"VIKU20_IndexTop.php", 
			"VIKU20_IndexList.php", 
			"VIKU20_FollowUpdateNum.php", 	// 13
			"VIKU20_ChannelList.php", 
			"VIKU20_ChannelCondition.php", 	// 15
			"VIKU20_ChannelData.php", 
			"VIKU20_ChannelConditionData.php",
			"VIKU20_MovieInfo.php",			// 18
			"VIKU20_DiversityInfo.php", 	// 19
			"VIKU20_CriticisInfo.php", 		// 20
			"VIKU20_CastProgram.php", 		// 21
			"VIKU20_Live.php",				// 22
			"VIKU20_UserCollection.php", 	// 23
			"VIKU20_AddCollection.php", 	// 24
			"VIKU20_DelCollection.php",		// 25
			"VIKU20_DelAllCollection.php", 	// 26
			"VIKU20_UserFollow.php", 		// 27
			"VIKU20_AddFollow.php", 		// 28
			"VIKU20_DelFollow.php",			// 29
			"VIKU20_DelAllFollow.php", 		// 30
			"VIKU20_UserHistory.php",		// 31
			"VIKU20_DelHistory.php", 		// 32
			"VIKU20_DelAllHistory.php", 	// 33
			"VIKU20_HotWord.php", 			// 34
			"VIKU22_Search.php", 			// 35
			"VIKU22_SearchByType.php", 		// 36
			"VIKU20_UserToken.php",			// 37
			"VIKU20_NewApp.php", 			// 38
			"VIKU20_SourceInfo.php",		// 39
			"VIKU20_SubjectInfo.php",		// 40
			"DiversityUrl.php",				// 41
			"VIKU21_SearchCue.php",			// 42
			"",								// 43
			"VIKU21_LaunchImage.php", 		// 44
			"VIKU21_PlayerFeedBack.php",	// 45
			};
	/**
	 * 第一维为服务的编号，即上述serviceList中的下标，为了方便接口的使用，这个参数为输入的时候从1开始，所以内部处理时减1
	 * 第二维为该服务的参数名列表
	 */
	public static String[][] argList = {
			{"uid", "dev"}, 		// 0
			{"uid", "dev"}, 
			{"uid"}, 
			{"uid", "mid", "did"}, 
			{"uid", "mid", "did", "fro"}, // 4
			{"uid", "mid", "did", "dur"}, 
			{"uid", "mid", "did", "dur"}, 
			{"uid", "dur"}, 
			{"uid", "cid"}, 
			{"uid", "cid", "mid", "fro"}, 	// 9
			{"dev"},						// 10
			{"dev", "scr"},
			{"uid", "sta", "num"}, 			// 12
			{"uid"}, 
			{"dev"}, 
			{"cid"}, 
			{"cid", "sta", "num"}, 
			{"cid", "cli", "sta", "num"}, 	// 17
			{"mid", "uid" }, 
			{"mid", "sid", "uid"}, 
			{"mid" ,"sta", "num"}, 
			{"pid"}, 						// 21
			{"dev"},						// 22
			{"uid", "sta", "num"}, 
			{"uid", "mid"}, 
			{"uid", "mli"}, 
			{"uid"}, 
			{"uid", "sta", "num"}, 
			{"uid", "mid"}, 
			{"uid", "mli"}, 
			{"uid"}, 
			{"uid", "sta", "num"},  // 31
			{"uid", "mli"}, 
			{"uid"},
			{}, 
			{"uid", "wrd", "sta", "num"}, 
			{"wrd", "sta", "num", "tid"},
			{"uid","tok","dev","stu"}, 
			{"dev"}, 						// 38  获取新的APK更新信息
			{"mid"},						// 39
			{"dev"},						// 40
			{"diversityid"},				// 41
			{"uid", "key", "num"},			// 42
			{"query","h"},					// 43
			{"dev","img"},					// 44
			{"uid","mid","did","dev","eid"}, // 45
			
	};
	
	/**
	 * @sketch 获取HTTP上的数据
	 * @param arg 上述对应服务的Hash表参数
	 * @param n 功能编号
	 * @param test 测试模式，所有参数取值为"1"
	 */
	public static String get(HashMap<String, String> arg, int n, boolean test)
	{
		List<NameValuePair> arglist = new ArrayList<NameValuePair>();
		LogCat.i("G" + n + "=" + arg.toString());
		// Converts the 1-based service number to an array index; for example n = 5 selects index
		// 4, the PlayWeb script with fields uid, mid, did, fro. An n of 0, or one beyond the table
		// length, throws ArrayIndexOutOfBoundsException.
		String[] alist = argList[n - 1];
		// A size mismatch is only logged and the request is still sent. Only the names in alist
		// are read, so keys missing from arg are posted with a null value and extra keys are
		// dropped.
		if(arg.size() != alist.length && test == false)
		{
			LogCat.e("Service" + n + "'s arg isn't match !");
		}
		String value = null;
		for(int i = 0; i < alist.length; i++)
		{
			value = arg.get(alist[i]);
			
			// In test mode every field is sent as "1" whatever the map holds, and the size check
			// above does not run.
			if(test == true)
			{
				value = "1";
			}	
			arglist.add(new BasicNameValuePair(alist[i], value));
		}
		// The request target is this base path followed by the script name taken from serviceList.
		String web = "http://service.example/ottrep_test/webservice/";
		String php = WebReader.doPost(web + serviceList[n - 1], arglist);
		LogCat.i(php);
		return php;
	}
}
