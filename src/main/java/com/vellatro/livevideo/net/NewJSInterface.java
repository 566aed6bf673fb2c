/*
 * Forwards calls from a web page's script to the VodPlayerActivity it was built with, and logs
 * each getUrl call through logCat first.
 */
package com.vellatro.livevideo.net;

import com.vellatro.livevideo.VodPlayerActivity;
import com.vellatro.livevideo.tools.LogCat;

public class NewJSInterface {
	private VodPlayerActivity activity = null;
	public NewJSInterface(VodPlayerActivity context)
	{
		activity = context;
	}
	//提供一个供页面按钮-Button点击执行的方法
	public void clickOnAndroid()
	{
		activity.initPage();

	}
	public void getUrl(boolean state,String turl)
	{
		logCat("getUrl");
		// The state flag and the URL pass unchanged to the activity.
		activity.getUrl(state,turl);
	}
	
	/**
	 * JS调试接口
	 * @param log
	 * 日志内容
	 */
	public void logCat(String log){
		LogCat.e("log from web = "+log);
	}
}
