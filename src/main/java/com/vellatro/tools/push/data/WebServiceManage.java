/*
 * Sends a POST to an endpoint under a fixed base URL and returns the reply text. It builds the
 * form body from the parameter names registered for that endpoint in a static table. Callers pass
 * an IParse class's TAG as the endpoint name and that class's getParams map. Only the registered
 * names are sent, in table order, and any extra map keys are ignored.
 */
package com.vellatro.tools.push.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.vellatro.livevideo.net.WebReader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ClassName: WebServiceManage.java <br/>
 * Description: 调用URL的管理类。 <br/>
 */
public class WebServiceManage {
	// 接口名 -> 该接口需要的参数名
	private static Map<String, String[]> map = new HashMap<String, String[]>();
	static {
		map.put("iCast_PushGetSipInfo.php", new String[] { "apik" });
		map.put("iCast_PushAccessToken.php", new String[] {});
		map.put("iCast_ScheduleSetServiceIp.php", new String[] { "apik", "ip" });
	}
	
	/**
	 * get:发送URL请求的方法。 <br/>
	 * @param args 参数名与参数值
	 * @param surl 接口名
	 * @return 服务器返回的内容
	 */
	public static String get(Map<String, String> args, String surl) {
		String value = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// An endpoint missing from the table gives null here and the loop throws
		// NullPointerException, so each new endpoint must be added to the static block.
		String[] aList = map.get(surl);
		for (int i = 0; i < aList.length; i++) {
			// A registered name absent from args is sent with a null value.
			String thisArg = args.get(aList[i]);
			params.add(new BasicNameValuePair(aList[i], thisArg));
		}
		value = WebReader.doPost("http://push.example/" + surl, params);
		return value;
	}
}
