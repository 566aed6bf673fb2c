/*
 * Maps numeric request kinds to service endpoint URLs and parses two kinds of service reply. Each
 * public int constant is a one-based index into serviceList, so getUrl(kind) joins a base address
 * with serviceList[kind - 1]. The test base is used instead when isWebTest is set. The two parse
 * methods read the status field "s" from a reply and, on success, extract the result.
 */
package com.vellatro.livevideo.net;

import com.vellatro.livevideo.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUrl {
	/**
	 * The constants run 1 through 36 in the same order as serviceList's 36 file names. Inserting
	 * or reordering on one side without the other sends requests to the wrong file.
	 */
	public static final int       DeviceAuth = 1;   //获取验证码信息保存，显示验证码
	public static final int      DeviceInfo = 2;     //生成关系Url
	public static final int      DeviceUpgrate = 3;  //设备升级接口
	public static final int      ApkUpgrate = 4;     //apk升级接口
	public static final int      ServiceRegister = 5;//登记接口，保存关系，计算txh，登记注册,设备关系更新接口
	public static final int      AreaInfo = 6;          //获取地域和环境变量信息
	public static final int      LiveVersion = 7;    //直播版本
	public static final int      LiveListShape = 8;  //获取服务列表化
	public static final int      ServiceList = 9;    //服务列表
	public static final int      ServiceContent = 10; //频道、回看频道、网络电影列表
	public static final int      SubmenuInfo = 11;    //保存关系，栏目信息
	public static final int      SubmenuContent = 12; //点击子菜单，获取子菜单列表
	public static final int      ChannelInfo = 13;    //某一个频道、回看频道、网络电影信息接口
	public static final int      PfInfo = 14;         //获取指定频道当前当前及后面两场的节目信息
	public static final int      RelatedProgram = 15; //获取指定频道指定日期的所有节目
	public static final int      MovieInfo = 16;     //根据节目ID获取影片信息
	public static final int      SourceInfo = 17;     //获取多清晰度源信息
	public static final int      DiversityInfo = 18; //多语言，多音轨，多字幕，多画面等信息                                      
	public static final int      androidpn = 19;  //获取限免，预约时间等
	public static final int      Answer = 20; //新增发短信和语音搜索
	public static final int      Advertisement = 21;   //广告获取地址
	public static final int      OperatorInfo = 22; //获取机顶盒对应运营商地址                                                                            
	public static final int      ChannelLogo = 23;  //获取频道logo地址及其频道的播放信息地址   
	public static final int      ChannelLogo_New = 24;
	public static final int      CHANNEL_NICKNAME = 25; //获取频道别名
	public static final int      CHANNEL_NICKVER = 26;  //获取版本
	public static final int      AREA_DATA_INFO = 27;  //获取地域板块接口
	public static final int      TodayPfInfo = 28;   // 获取节目单和网络电影播放列表                                            
	public static final int      NewTodayPfInfo = 29;
	public static final int			DvbPluginConfig = 30;	// 获取dvb版本信息
	public static final int			DvbPlugin = 31;
	public static final int			OTTAuth = 32;		//新的dvb获取认证地址
	public static final int			HtmlInfo = 33;	//html 多清晰度信息
	public static final int			DiversityInfoMutiSource = 34;
	public static final int			UserFeedBack = 35;
	public static final int			GetAdvertisement = 36;

	static final String TAG = HttpUrl.class.getSimpleName();
	
	/**
	 * This base is public and non-final, so it can be reassigned at run time; getUrl reads it on
	 * each call.
	 */
	public static String web = "http://www.epg-service.example/ottrep/webservice/epg/";
	static String testWeb = "http://203.0.113.10/ottrep/webservice/epg/";
	/**
	 * When true, getUrl ignores web and builds every URL from testWeb.
	 */
	static boolean isWebTest = false;
	
	/**
	 * Index i holds the file for request kind i + 1, and the array length is the upper bound that
	 * getUrl and getTestUrl check.
	 */
	public static String[] serviceList = {"epg_DeviceAuth.php","epg_DeviceInfo.php","epg_DeviceUpgrate.php","epg_ApkUpgrate.php",
		"epg_ServiceRegister.php","epg_AreaInfo.php","epg_LiveVersion.php","epg_LiveListShape.php","epg_ServiceList.php",
		"epg_ServiceContent.php","epg_SubmenuInfo.php","epg_SubmenuContent.php","epg_getChannelInfo.php","epg_getPfInfo.php",
		"epg_RelatedProgram.php","epg_MovieInfo.php","epg_SourceInfo.php","epg_DiversityInfo.php","epg_androidpn.php",
		"epg_Answer.php","epg_Advertisement.php","epg_operatorInfo.php","epg_GetChannelLogo.php","epg_ChannelLogo.php",
		"epg_channel_nickname.php", "epg_channel_nickver.php", "epg_AreaOperator.php","epg_getPfToday.php",
		"epg_getPfToday_new.php","dvb_plugin_config.php", "dvb_dvbplugin.php",
		"dvb_getOTTAuth.php","html_GetInfo.php", "epg_DiversityInfo_mutisource.php", "epg_FalseUrl.php" ,"get_advertisement.php"};

	public static String getTestUrl(int reqKind) {
		// Kinds outside 1..serviceList.length, such as 0 or 37, return null rather than throwing.
		if (reqKind >= 1 && reqKind <= serviceList.length) {
			return testWeb + serviceList[reqKind - 1];
		}
		return null;
	}

	/**
	 * 获取对应的URL
	 * 
	 * @param reqKind
	 *            请求URL的类别
	 * @return 返回对应的URL
	 */
	public static String getUrl(int reqKind) {

		if (isWebTest) {
			return getTestUrl(reqKind);
		}

		// For example, ChannelInfo is 13, so the result is web followed by serviceList[12],
		// "epg_getChannelInfo.php".
		if (reqKind >= 1 && reqKind <= serviceList.length) {
			return web + serviceList[reqKind - 1];
		}
		return null;
	}


	/**
	 * 解析绑定运营商地址 获取字段如下：
	 * s: T:绑定成功   F绑定失败
	 * c: 失败时的附加信息
	 * */
	public static boolean parsebindOpreterInfo(JSONObject jsonObject) {

		// The result is true only when "s" is exactly "T", with case counted. Any other status, or
		// a missing "s", leaves it false.
		boolean bResult = false;
		
		// A JSONException, such as a missing "c" on failure, is swallowed and the method returns
		// false. A null jsonObject is not caught and throws NullPointerException.
		try {
			
			String strStatus = jsonObject.getString("s");
			
			HashMap<String, String> hmCustom = new HashMap<String, String>();
			hmCustom.put("s", strStatus);
			
			if (strStatus.equals( "T")) {
				
				bResult = true;
				
			} else {
				
				hmCustom.put("c", jsonObject.getString("c"));
			}
			
		} catch (JSONException e) {
			
		}
		
		return bResult;
	}

	/**
	 * 解析获取string组包括频道别名
	 * 字段列表： s T：成功
	 * 			l ：[
	 * 					{
	 * 						c 频道编号
	 * 						n 频道别名，列表
	 * 					}
	 * 					...{
	 * 						c频道编号
	 * 						n频道别名，列表
	 * 					}
	 * 				]
	 */
	public static HashMap<String,ArrayList<String>>  parseChannelNickName(JSONObject jsonObject) {
		
		// The map is created before parsing, so a null jsonObject or a missing "s" ends in the
		// catch and returns it empty. A later error returns the entries added so far.
		HashMap<String, ArrayList<String>> hmNnickNameSet = new HashMap<String, ArrayList<String>>();
		
		try {
			String strStatus = jsonObject.getString("s");
			
			// Unlike parsebindOpreterInfo, this check ignores case, so "t" also counts as success;
			// any other status returns null.
			if (strStatus.compareToIgnoreCase("T") == 0) {
				
				JSONArray jsonNickname = jsonObject.getJSONArray("l");
				int len = jsonNickname.length();
				JSONObject itemNickname = null;
				int count = 0;
				for (int i = 0; i < len; i++) { 
					itemNickname = jsonNickname.getJSONObject(i);
					String strChannelId = itemNickname.getString("c");
					String strNickNames = itemNickname.getString("n");
					
					ArrayList<String> nicknameList = new ArrayList<String>();
					// For example, an "n" of "A,B,C" gives [A, B, C]. split drops trailing empty
					// names, while an empty "n" gives a list holding one empty string.
					String[] nicknamearray = strNickNames.split("\\,");
					for(int nameArrayIndex = 0; nameArrayIndex < nicknamearray.length; nameArrayIndex++){
						nicknameList.add(nicknamearray[nameArrayIndex]);	
					}
					
					// A repeated channel id replaces the earlier list, but count still includes
					// the replaced names.
					hmNnickNameSet.put(strChannelId, nicknameList);
					count += nicknamearray.length;
				}
				LogUtil.debug(TAG, "----"+count);
			}else{
				hmNnickNameSet = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hmNnickNameSet;
	}

	
}
