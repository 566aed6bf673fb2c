/*
 * Reads device authentication replies. parse returns "s" plus "k" and "o" on success, or "s" plus
 * "c" otherwise; parseAuthentication reduces the reply to whether "s" is exactly "T".
 */
package com.vellatro.livevideo.net;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IDeviceAuth {
	public static HashMap<String, String> parse(String result) {
		JSONObject save = null;
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		try {
			save = new JSONObject(strbu.toString());
			String s = save.getString("s");
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("s", s);
			// This check is case-sensitive, so "t" takes the failure branch and then requires "c".
			if(s.equals("T")){			
				args.put("k", save.getString("k"));
				args.put("o", save.getString("o"));
			}else{
				args.put("c", save.getString("c"));
			}
			return args;
		} catch (JSONException e) {
			// A missing "k" or "o" on success, or a missing "c" on failure, also lands here and
			// returns null.
			return null;
		}
	}
	
	public static boolean parseAuthentication(String result){
		JSONObject save = null;
		StringBuilder strbu = new StringBuilder();
		strbu.append(result);
		try{
			save = new JSONObject(strbu.toString());
		}catch(JSONException e){
			return false;
		}
		try {
			String s = save.getString("s");
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("s", s);
			if(s.equals("T")){			
				// Any failure, including text that is not JSON or a missing "c" on a non-"T"
				// status, gives false.
				return true;
			}else{
				args.put("c", save.getString("c"));
				return false;
			}
		} catch (JSONException e) {
			return false;
		}
	}
}
