/*
 * Maps each request code to an endpoint file name and a list of parameter names. get posts the
 * caller's values for those names through WebReader.doPost and returns the reply text that the
 * parser classes read. The codes run from 1 to 27, one per entry in serviceList and argList. Both
 * arrays are indexed with code minus one, so the constants and the two arrays must stay in the
 * same order.
 */
package com.vellatro.livevideo.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebServiceManage {


	/**
	 * Code n selects serviceList[n-1] and argList[n-1]; for example, CHANNEL_NICKNAME (25) posts
	 * to "epg_channel_nickname.php" with only "apik".
	 */
	public static final int DeviceAuth = 1;
	public static final int DeviceInfo = 2;
	public static final int DeviceUpgrate = 3;
	public static final int ApkUpgrate = 4;
	public static final int ServiceRegister = 5;
	public static final int AreaInfo = 6;
	public static final int LiveVersion = 7;
	public static final int LiveListShape = 8;
	public static final int ServiceList = 9;
	public static final int ServiceContent = 10;
	public static final int SubmenuInfo = 11;
	public static final int SubmenuContent = 12;
	public static final int ChannelInfo = 13;
	public static final int PfInfo = 14;
	public static final int RelatedProgram = 15;
	public static final int MovieInfo = 16;
	public static final int SourceInfo = 17;
	public static final int DiversityInfo = 18;
	public static final int androidpn = 19;
	public static final int Answer = 20;
	public static final int Advertisement = 21;
	public static final int OperatorInfo = 22;
	public static final int ChannelLogo = 23;
	public static final int ChannelLogo_New = 24;
	public static final int CHANNEL_NICKNAME = 25;
	public static final int CHANNEL_NICKVER = 26;
	public static final int TodayPfInfo = 27;
	
	// 接口请求文件名
	public static String[] serviceList = {"epg_DeviceAuth.php", "epg_DeviceInfo.php", "epg_DeviceUpgrate.php", 
		"epg_ApkUpgrate.php", "epg_ServiceRegister.php", "epg_AreaInfo.php", 
		"epg_LiveVersion.php", "epg_LiveListShape.php", "epg_ServiceList.php", 
		"epg_ServiceContent.php", "epg_SubmenuInfo.php", "epg_SubmenuContent.php", 
		"epg_getChannelInfo.php", "epg_getPfInfo.php", "epg_RelatedProgram.php", 
		"epg_MovieInfo.php", "epg_SourceInfo.php", 
		"epg_DiversityInfo.php","epg_androidpn.php","epg_Answer.php","epg_Advertisement.php","epg_operatorInfo.php",
		"epg_GetChannelLogo.php","epg_ChannelLogo.php","epg_channel_nickname.php","epg_channel_nickver.php","epg_getPfToday.php"};
	
	// 接口请求参数
	public static String[][] argList = {{"did","dt","mc","ac"},{"info","apik"},{"apik"},{"apik","oid","Tid"},
		{"auk","apik"},{"apik","loc"},{"apik"},{"apik","sta","num"},{"apik"},{"apik","sid","sta","num"},{"apik","tid"},{"apik","tid","sta","num"},
		{"cn","apik","str"},{"apik","cn"},{"apik","cn"},{"apik", "mid"},{"apik", "mid"},{"apik", "mid", "sid"},{"uid", "vt"},{"apik", "qid", ""},
		{"apik"},{"apik","loc"},{"apik","n"},{"apik","n"},{"apik"},
		{"apik"},{"apik","cn"}};// 本地所有可能用到的参数
	
/**
 * Only the names listed for the method are sent, each paired with its value from args; a name
 * absent from args is paired with a null value, and extra entries in args are ignored. A code
 * below 1 or above 27 throws ArrayIndexOutOfBoundsException.
 */
public static String get(Map<String,String> args,int method){
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
       	  	// 根据协议中需要的参数设置Post参数值
        	String[] arg = argList[method-1]; // 根据请求方法得到参数表
        	for(int argIndex = 0; argIndex < arg.length; argIndex++){
        		String parameter = args.get(arg[argIndex]);// 根据参数名得到参数值
        		params.add(new BasicNameValuePair(arg[argIndex],parameter));
        	} 
        	
        	
        	// The endpoint file name is appended directly to this base, so the base must end with
        	// "/".
        	String url = "http://www.epg-service.example/ottrep/webservice/epg/";
        	String result = WebReader.doPost(url+serviceList[method-1], params);
        	
        	return result;

	}

}
