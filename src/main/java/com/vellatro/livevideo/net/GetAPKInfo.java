/*
 * Flattens the top-level keys of a JSON object into a String-to-String map, reading each value
 * with getString.
 */
package com.vellatro.livevideo.net;

import com.vellatro.livevideo.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAPKInfo {
	
	static final String TAG = GetAPKInfo.class.getSimpleName();
	
	public static HashMap<String, String> parseAPKInfo(JSONObject jsonObject){
		HashMap<String, String> apkInfo = null;
		String key = null;     
		String value= null;       
		// A null object returns null and an empty object returns an empty map. If getString
		// rejects any key's value, the partial map is discarded and the method returns null.
		if(jsonObject == null) {
		    LogUtil.trace(TAG, "jsonObject is null");
		} else {
	        try {  
	        	apkInfo = new HashMap<String, String>();
	        	Iterator<String> it = jsonObject.keys();  
	        	while (it.hasNext()) {  
	        		key = it.next();
	        		value = jsonObject.getString(key);    
	        		apkInfo.put(key, value);  
	        	} 
	        	LogUtil.trace(TAG, "----" + apkInfo);
	        } catch (JSONException e) {    
	            apkInfo = null;  
	            e.printStackTrace();  
	        }
		}
		return apkInfo;
	}
	
}
