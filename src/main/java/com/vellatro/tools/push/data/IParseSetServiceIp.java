/*
 * Builds the apik and ip parameters for the service-IP endpoint and reads only the status and an
 * optional code from its JSON reply into a ServiceIpBean. A reply that is not a JSON object, or
 * that has no "s", gives status "f".
 */
package com.vellatro.tools.push.data;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.push.data.bean.ServiceIpBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: IParseSetServiceIp.java <br/>
 * Description: 设置授权IP。 <br/>
 * 
 */
public class IParseSetServiceIp {
    /**
	 * TAG:日志的TAG，同时也是接口名。 <br/>
	 */
	public static final String TAG = "iCast_ScheduleSetServiceIp.php";
	
	/**
	 * getParams:获取请求参数。 <br/>
	 * 
	 * @param apik
	 * @param ip
	 * @return
	 */
	public static Map<String, String> getParams(String apik, String ip) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("apik", apik);
		params.put("ip", ip);
		return params;
	}

	/**
	 * parse:解析接口返回的JSON。 <br/>
	 * 
	 * @param str
	 * @return
	 */
	public static ServiceIpBean parse(String str) {
		String c = "parse_error";
		// Logs the whole reply body.
		LogUtil.debug(TAG, str);
		ServiceIpBean ipBean = new ServiceIpBean();
		StringBuffer sb = new StringBuffer();
		sb.append(str);
		try {
			JSONObject jObj = new JSONObject(sb.toString());
			ipBean.setS(jObj.getString("s"));
			try {
				// "c" is optional; a missing code leaves the bean's code unset and does not fail
				// the parse.
				c = jObj.getString("c");
				ipBean.setC(c);
			} catch (Exception e) {
			}
		} catch (JSONException e) {
			// This branch is only reached when the text is not a JSON object or lacks "s", both of
			// which happen before "c" is read, so the code set here is always "parse_error".
			ipBean.setS("f");
			ipBean.setC(c);
		}
		return ipBean;
	}
}
