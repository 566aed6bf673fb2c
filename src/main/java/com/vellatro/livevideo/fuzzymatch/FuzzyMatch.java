/*
 * Bridges a device's channel alias data between the web service and a local channel database.
 * getServerData fetches the alias lists and getServerVersion fetches the alias version number, and
 * both do so only when the device auth key is non-empty. The name queries and the programme-count
 * update delegate to one DataBaseChannel that all instances share. The first constructor call
 * creates that shared object, and later instances reuse it whatever context they are given.
 */
package com.vellatro.livevideo.fuzzymatch;

import android.content.Context;

import com.vellatro.livevideo.db.DataBaseChannel;
import com.vellatro.livevideo.net.GetAliasName;
import com.vellatro.livevideo.net.WebServiceManage;
import com.vellatro.livevideo.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FuzzyMatch{
	@SuppressWarnings("unused")
	private static final String TAG = "FuzzyMatch";
	/**
	 * Static and created by the first constructor call, so every instance reads and writes through
	 * this same object; the query and update methods below need a constructor to have run at least
	 * once.
	 */
	private static DataBaseChannel dbChannel = null;
	@SuppressWarnings("unused")
	private Context ctx = null;
	
	private static boolean sync = false;
	public FuzzyMatch(Context ctx){
		if(dbChannel == null){
			dbChannel = new DataBaseChannel(ctx);
			this.ctx = ctx;
		}
	}
	
	public HashMap<String,ArrayList<String>> getServerData(Context ctx){
		HashMap<String,ArrayList<String>> result = null;
		// With a null or empty key no request is sent and the method returns null.
		String authKey = Utils.getDeviceAuth(ctx);
		if((authKey != null && !"".equals(authKey)) || (authKey != null && !"".equals(authKey))){
			HashMap<String, String> arg = new HashMap<String,String>();
			arg.put("apik", authKey);
			// Sends the key as "apik" to the nickname endpoint; GetAliasName.parse turns the reply
			// into a map from channel name to alias list, or null when the status is not "T" or
			// parsing fails.
			result = GetAliasName.parse(WebServiceManage.get(arg,WebServiceManage.CHANNEL_NICKNAME));
		}
		return result;
	}
	
	public int getServerVersion(Context ctx){
		int iVersion = 0;
		String authKey = Utils.getDeviceAuth(ctx);
		if((authKey != null && !"".equals(authKey)) || (authKey != null && !"".equals(authKey))){
			HashMap<String, String> arg = new HashMap<String,String>();
			arg.put("apik", authKey);
			StringBuilder result = new StringBuilder();
			result.append(WebServiceManage.get(arg,WebServiceManage.CHANNEL_NICKVER));
			try {
				JSONObject jsonObj = new JSONObject(result.toString());
				// The version is read from "c" only when "s" equals "T" case-insensitively, so
				// {"s":"T","c":"12"} gives 12; any other status, a non-numeric "c" or a parse
				// failure leaves 0.
				if(jsonObj.getString("s").compareToIgnoreCase("T") == 0){
					iVersion = Integer.parseInt(jsonObj.getString("c"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iVersion;
	}
	
	public ArrayList<String> getChannelName(String user){
		return dbChannel.queryChannelName(user);
	}
	
	public String getStandardChannelName(String user){
		return dbChannel.queryStandardChannelName(user);
	}
	
	public void updateProgramNum(String channelName, int nums)
	{
		dbChannel.updateProgramNum(channelName, nums);
	}
	
	
}
