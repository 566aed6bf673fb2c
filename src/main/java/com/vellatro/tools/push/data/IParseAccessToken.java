/*
 * Builds the request parameters for the access-token endpoint and turns its JSON reply into an
 * AccessTokenBean. getParams returns an empty map because the endpoint takes no arguments. parse
 * fills the status, an optional code, the token and its expiry, turning the expiry "ot" from
 * "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds. A reply that is not a JSON object, or lacks
 * a required key, yields a bean with status "f".
 */
package com.vellatro.tools.push.data;

import android.annotation.SuppressLint;

import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.push.data.bean.AccessTokenBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: IParseAccessToken.java <br/>
 * Description: 获取AccessToken接口的参数与返回数据解析。 <br/>
 */
@SuppressLint("SimpleDateFormat")
public class IParseAccessToken {
	/**
	 * TAG:日志的TAG，同时也是接口名。 <br/>
	 */
	public static final String TAG = "iCast_PushAccessToken.php";

	/**
	 * getParams:获取请求参数，此接口无参数。 <br/>
	 * 
	 * @return
	 */
	public static Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		return params;
	}

	/**
	 * parse:解析接口返回的JSON，ot会转换为毫秒时间戳。 <br/>
	 * 
	 * @param str
	 * @return
	 */
	public static AccessTokenBean parse(String str) {
		// c starts as "parse_error", so a reply that fails before "c" is read reports that code on
		// the bean.
		String c = "parse_error";
		LogUtil.debug(TAG, "response length = " + (str == null ? 0 : str.length()));
		AccessTokenBean accessTokenBean = new AccessTokenBean();
		StringBuffer sb = new StringBuffer();
		// StringBuffer.append(null) appends the text "null", which is not a JSON object, so a null
		// reply ends in the JSONException branch instead of a NullPointerException.
		sb.append(str);
		try {
			JSONObject jObj = new JSONObject(sb.toString());
			accessTokenBean.setS(jObj.getString("s"));
			// "c" is optional; when it is missing the bean's code is simply left unset.
			try {
				c = jObj.getString("c");
				accessTokenBean.setC(c);
			} catch (Exception e) {
			}
			// "at" and "ot" are required; a missing one jumps to the outer catch, which overwrites
			// the status already read with "f".
			accessTokenBean.setAt(jObj.getString("at"));
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String ot = jObj.getString("ot");
			try {
				// The format has no time zone set, so the text is read in the device's default
				// zone before being turned into milliseconds.
				Date date = format.parse(ot);
				ot = date.getTime() + "";
			} catch (Exception e) {
				e.printStackTrace();
				// If "ot" is not in the expected format its raw text is kept, so the bean may hold
				// either milliseconds or the server's original string.
				ot = jObj.getString("ot");
			}

			accessTokenBean.setOt(ot);
		} catch (JSONException e) {
			accessTokenBean.setS("f");
			accessTokenBean.setC(c);
		}
		return accessTokenBean;
	}
}
