/*
 * Builds the apik parameter for the SIP-info endpoint and maps its JSON reply into a SipInfoBean.
 * The reply gives a status, an optional code and eight required fields: seven strings and the int
 * "time". Any failure sets status "f" and keeps the fields already filled. Logs go under SipUtil's
 * simple name rather than this class's TAG.
 */
package com.vellatro.tools.push.data;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.push.data.bean.SipInfoBean;
import com.vellatro.tools.push.utils.SipUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: IParseSipInfo.java <br/>
 * Description: 获取SIP配置信息。 <br/>
 */
public class IParseSipInfo {
	/**
	 * TAG:接口名。 <br/>
	 */
	public static final String TAG = "iCast_PushGetSipInfo.php";

	/**
	 * getParams:获取请求参数。 <br/>
	 * 
	 * @param apik
	 * @return
	 */
	public static Map<String, String> getParams(String apik) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("apik", apik);
		return params;
	}

	/**
	 * parse:解析接口返回的JSON。 <br/>
	 * 
	 * @param str
	 * @return
	 */
	public static SipInfoBean parse(String str) {
		String c = "parse_error";
		LogUtil.debug(SipUtil.class.getSimpleName(), str);
		SipInfoBean sipInfoBean = new SipInfoBean();
		StringBuffer sb = new StringBuffer();
		sb.append(str);
		try {
			JSONObject jObj = new JSONObject(sb.toString());
			sipInfoBean.setS(jObj.getString("s"));
			try {
				c = jObj.getString("c");
				sipInfoBean.setC(c);
			} catch (Exception e) {
			}
			// Every key from here on is required; the first missing one skips the rest and leaves
			// the fields set before it in place.
			sipInfoBean.setSipa(jObj.getString("sipa"));
			sipInfoBean.setSipd(jObj.getString("sipd"));
			sipInfoBean.setDport(jObj.getString("dport"));
			sipInfoBean.setSipp(jObj.getString("sipp"));
			sipInfoBean.setPport(jObj.getString("pport"));
			sipInfoBean.setLport(jObj.getString("lport"));
			sipInfoBean.setTransport(jObj.getString("transport"));
			// getInt also accepts a numeric string; a value that is not a number throws
			// JSONException.
			sipInfoBean.setTime(jObj.getInt("time"));
		} catch (JSONException e) {
			sipInfoBean.setS("f");
			// Unlike a failure on "s", a failure in this block comes after "c" was read, so the
			// code may be the server's and not "parse_error".
			sipInfoBean.setC(c);
		}
		return sipInfoBean;
	}
}
