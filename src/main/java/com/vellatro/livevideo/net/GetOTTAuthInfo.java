/*
 * Reads an authorization reply. "s" is copied trimmed; on "T" the optional "a" value is returned
 * under "r", and the provider and host-type names and ids go into static AppData fields. Otherwise
 * "c" is copied. A null argument yields an empty map.
 */
package com.vellatro.livevideo.net;

import com.vellatro.livevideo.AppData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOTTAuthInfo {
	public static HashMap<String,String> parse(JSONObject jsonObject){
		HashMap<String,String> result=new HashMap<String, String>();

		if(jsonObject != null) {
			try {
				String ret = jsonObject.getString("s").trim();
				result.put("s", ret);
				// The comparison ignores case, so "t" also counts as success. optString and optInt
				// give "" and 0 for missing fields instead of throwing.
				if ("T".equalsIgnoreCase(ret)) {
					String r = jsonObject.optString("a");
					if (r != null) {
						result.put("r", r);
					}
					String providerName = jsonObject.optString("provider_name");
					String hostTypeName = jsonObject.optString("host_type_name");
					int providerId = jsonObject.optInt("provider_id");
					int hostTypeId = jsonObject.optInt("host_type_id");
					AppData.providerName = providerName;
					AppData.providerId = providerId;
					AppData.hostTypeName = hostTypeName;
					AppData.hostTypeId = hostTypeId;
				} else {
					result.put("c", jsonObject.getString("c"));
				}
			} catch (JSONException e) {
				// The existing map is reused here, so "s" is overwritten with "F".
				result.put("s", "F");
				result.put("c", "parse error");
			}
		}

		return result;
	}

}
