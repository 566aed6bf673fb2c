/*
 * Builds user-behaviour statistics requests as GET URLs on the web base address and fires each one
 * on its own thread. setContext must be called first: it supplies the Context and the LiveAppInfo
 * used for serial, version and operator. Public event methods (first activation, enter, leave,
 * channel change, VOD playback) build a style-specific query and hand it to sendRequest, which
 * lazily fills the shared static device fields, caches them in preferences and appends them. Enter
 * and leave alternate through the hasEnter and hasLeave flags, and channel changes depend on
 * from/to names set beforehand through the setters.
 */
package com.vellatro.livevideo.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.vellatro.livevideo.Configs;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.LiveAppInfo;
import com.vellatro.livevideo.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 用户行为统计反馈
 */
public class UserFeedback {
    
	static final String TAG = UserFeedback.class.getSimpleName();
    //统计参数version
    public static String version="4";
    //开启统计
    public static boolean useFeedback=true;
    //调试模式,只打印统计url,不发送请求
    static boolean isLogTesting=false;

    //本机信息
    private static Context context=null;
    private static LiveAppInfo liveAppInfo=null;
    
    //本机通讯信息
    private static String apik=null;
    private static String ver=null;
    private static String operator=null;
    private static String DevProduct = null;//		手机产品信息
	private static String DevMode = null;//		手机机型
	private static String DevBrand = null;//		手机厂商

    /**
     * Last built URL; it is shared and static, written only inside the synchronized sendRequest,
     * which copies it to a final local before handing it to the send thread.
     */
    private static String requestUrl = null;
    public static String web="http://statistic.media.example";

    /**
     * Must run before any request method: sendRequest and firstEnterApp read context, and without
     * liveAppInfo getApik returns null, so activation requests are dropped.
     */
    public static void setContext(Context con){
        context=con;
        liveAppInfo=new LiveAppInfo( context );
    }

    /**
     * 发送统计请求
     */
    private static synchronized boolean sendRequest( String url ){
    	// Returns true once a send thread has been started (or, with isLogTesting, once the URL is
    	// built); it does not report whether the server accepted it. False means feedback is off,
    	// LogUtil.DEBUG is set, or an activation request has no serial.
    	boolean rtn = false;
        if( !useFeedback||LogUtil.DEBUG) {
        	return rtn;
        }

        LogUtil.debug(TAG, "反馈:apik = " + apik);

        // Each of apik, ver and operator is fetched once per process and, when non-empty and not
        // the text "null", copied into the icast_heartbeat_sp preferences. A null apik is looked
        // up again on the next call, but the "other" returned without liveAppInfo sticks for ver
        // and operator because the field is then no longer null.
        if( apik==null){
            apik=getApik();
            if(apik!=null && !apik.equals("") && !apik.equals("null") && context != null ) {
				SharedPreferences settings = context.getSharedPreferences("icast_heartbeat_sp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("apik", apik).commit();
            }
        }
        if ( ver == null ) {
            ver=getVersion();
            if(ver!=null && !ver.equals("") && !ver.equals("null") && context != null) {
				SharedPreferences settings = context.getSharedPreferences("icast_heartbeat_sp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("ver", ver).commit();
            }
        }
        if ( operator == null ) {
            operator=getOpeator();
            if(operator!=null && !operator.equals("") && !operator.equals("null") && context != null ){
				SharedPreferences settings = context.getSharedPreferences("icast_heartbeat_sp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("operator", operator).commit();
            }
        }
        
		// Device strings are read by reflection from the public static fields of Build, matching
		// BRAND, MODEL and PRODUCT by name; any exception is logged, and fields still null are
		// retried on the next request.
		if (DevProduct == null || DevMode == null || DevBrand == null) {
			try {
				Field[] fields = Build.class.getFields();
				for (Field field : fields) {
					if (!Modifier.isStatic(field.getModifiers())) {
						continue; // only the constants of Build
					}
					field.setAccessible(true);
					String field_Name = field.getName();
					String param = field.get(null).toString();
					if ("BRAND".equalsIgnoreCase(field_Name)) {
						DevBrand = param;
					} else if ("MODEL".equalsIgnoreCase(field_Name)) {
						DevMode = param;
					} else if ("PRODUCT".equalsIgnoreCase(field_Name)) {
						DevProduct = param;
					}
				}
			} catch (Exception e) {
				LogUtil.error(TAG, "sendHeartBeatRequest Exception:" + e.getMessage());
			}
		}
		// Activation (style=t) needs a real serial; returning false here keeps firstEnterApp from
		// setting its flag, so activation is attempted again later.
		if ((apik == null || apik.equals("") || apik.equals("null"))
				&& url.indexOf("?style=t") > 0) {
			return rtn;
		}
        
        // Enter requests carry the seconds since the previous enter, kept in icast_enterapp_time,
        // and the first one carries 0. Example: previous 1,000,000 ms and now 1,065,000 ms gives
        // subtraction=65.
        if( url.indexOf("?style=o")>0 ){
            long newtime=System.currentTimeMillis();
            long time=0;
			SharedPreferences settings = context.getSharedPreferences("icast_enterapp_time", Context.MODE_PRIVATE);
            long oldtime=settings.getLong("enterapp_time", 0);
            if( oldtime!=0 ){
                time=(newtime-oldtime)/1000;
            }
			settings.edit().putLong("enterapp_time", newtime).commit();
            url+="&subtraction="+time;
        }

        // Activation URLs omit apik and operator; all other styles include them.
        if( url.indexOf("?style=t")>0 ){
            requestUrl=url+
                    "&version="+version+
                    "&ver="+ ver +
                    "&device="+ doArg(DevProduct) +
                    "&model="+ doArg(DevMode) +
                    "&brand="+doArg(DevBrand)+
                    "&apk-did="+Configs.APK_DID;
        }else{
            requestUrl=url+
                    "&version="+version+
                    "&apik="+ apik +
                    "&ver="+ ver +
                    "&operator="+ operator +
                    "&device="+ doArg(DevProduct) +
                    "&model="+ doArg(DevMode) +
                    "&brand="+doArg(DevBrand)+
                    "&apk-did="+Configs.APK_DID;
        }

		LogUtil.debug(TAG, "反馈: " + requestUrl);
		final String sendUrl = requestUrl;
		
        if (isLogTesting) {
			rtn = true;
		} else {
			// Each request gets its own thread and HttpClient; the body is read and discarded, and
			// the connection manager is shut down in finally.
			new Thread("feedBack-sendRequest") {
				public void run() {
					// 创建DefaultHttpClient对象。
					HttpClient httpclient = new DefaultHttpClient();
					try {
						// 创建HttpGet对象。
						HttpGet httpGet = new HttpGet(sendUrl);
						// 调用execute发送请求，返回HttpResponse。
						HttpResponse response = httpclient.execute(httpGet);
						String result = EntityUtils.toString(response.getEntity());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
				};
			}.start();
			rtn = true;
		}
        return rtn;
    }
    
    //获取序列号
    public static String getApik() {
    	if(liveAppInfo!=null) {
    		return liveAppInfo.getApik();
    	}
		return null;
    }
    
    //获取APK版本号
    public static String getVersion() {
    	if(liveAppInfo!=null) {
    		return liveAppInfo.getAppVersion();
    	}
    	return "other";
    }
    
  //获取Operator
    public static String getOpeator() {
    	if(liveAppInfo!=null) {
    		int operator = liveAppInfo.getProviderId();
    		// The numeric provider id is sent as a decimal string.
    		return "" + operator;
    	}
    	return "other";
    }
    
    /**
     * A null or empty value becomes "---", then UTF-8 URL encoding applies; for example "News 1"
     * becomes "News+1", while "---" passes unchanged.
     */
    private static String doArg( final String arg ){
        String Arg=arg;
        try {
            if( Arg==null ){
                Arg="---";
            }else if( Arg.equals("") ){
                Arg="---";
            }
            Arg= URLEncoder.encode(Arg,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Arg="---";
        }
        return Arg;
    }
    
    /**
	 * 本地保存APP激活和上次状态
	 */
	final static String firstEnterAppFlag = "UserFeedback_firstEnterApp_flag";
	/**
	 * The flag in the icast preferences goes from 0 to 1 only after sendRequest returns true, so a
	 * skipped activation repeats on the next call.
	 */
	public static void firstEnterApp(){
		SharedPreferences settings = context.getSharedPreferences("icast", Context.MODE_PRIVATE);
		int flag = settings.getInt(firstEnterAppFlag,0);
		LogUtil.debug(TAG, "firstEnterApp flag : "+flag);
		if(flag == 0){
			//第一次激活,发送激活反馈
			if (sendRequest(web+"?style=t")) {
				settings.edit().putInt(firstEnterAppFlag, 1).commit();
			}
		}
	}

	/**
	 * 进入程序必须发送
	 **/
	static boolean hasEnter=false;
	static boolean hasLeave=false;
	/**
	 * Up to 10 attempts, 3 seconds apart, on a background thread; once an enter is recorded it is
	 * not resent until leaveApp clears hasEnter. Because sendRequest returns false whenever
	 * feedback is off or debug logging is on, such builds spend about 30 seconds retrying without
	 * sending.
	 */
	public static void enterApp(){
		new Thread("enterApp") {
			public void run() {
				int tryCount=10;
				while(!hasEnter && tryCount>0){
					boolean isSend=sendRequest(web+"?style=o");
					if(isSend){
						UserFeedback.hasEnter=true;
						UserFeedback.hasLeave=false;
						break;
					}else{
						try {
							sleep(3*1000);
							tryCount--;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		}.start();
	}
	
	/**
	 * Sends the leave request once per enter; the flags are flipped whether or not sendRequest
	 * actually sent it.
	 */
	public static void leaveApp(){
		if(!hasLeave){
			sendRequest(web+"?style=c");
			UserFeedback.hasLeave=true;
			UserFeedback.hasEnter=false;
		}
	}
    /**
     * 换台,回看等换频道信息相关信息
     * */
	private static String fromChannelName = "";
	private static String fromProgramName = "";
	private static String toChannelName = "";
	private static String toProgramName = "";
	/**
	 * 0 means no feedback request is sent; 1 to 5 pick styles sp1 to sp5.
	 */
	private static int changeChannelAction = 0; //切频模式
	
	public static void setFromChannelName(String cName){
		fromChannelName = cName;
	}
	public static void setFromProgramName(String pName){
		fromProgramName = pName;
	}
	public static void setToChannelName(String cName){
		toChannelName = cName;
	}
	public static void setToProgramName(String pName){
		toProgramName = pName;
	}
	public static String getCurrentChannelName(){
		return toChannelName ;
	}
	public static String getCurrentProgramName(){
		return toProgramName ;
	}
	/**
	 * 设置播放器切频模式(1-5, 0不发送)
	 */
	public static void setChangeChannelAction(int action){
		changeChannelAction = action;
	}
	/**
	 * 发送切频道的反馈信息
	 */
	public static void sendChangeChannelRequest(){

		// The heartbeat gets the target channel before any filtering, so it is updated even when
		// no feedback is sent.
		HeartBeatService.setHeatBeatArg("channel", toChannelName, toProgramName, "n", "0", "n");

		LogUtil.debug(TAG, "换台-" + changeChannelAction + "-"+fromChannelName + "-"+fromProgramName + "-"+toChannelName + "-"+toProgramName);
		// Skipped when no mode is set, either name is empty or the channel did not change; in
		// every path the target becomes the next source. Example: from A to B with mode 2 sends
		// style=sp2&scnb=A&scna=B, then from becomes B.
		if(changeChannelAction == 0 ||
				fromChannelName.equals("") ||
				toChannelName.equals("") ||
				fromChannelName.equals(toChannelName)){
			fromChannelName = toChannelName;
			fromProgramName = toProgramName;
			return ;
		}
		switch ( changeChannelAction ) {
			case 1:
				sendRequest(web+"?style=sp1&scnb="+doArg(fromChannelName)+"&scna="+doArg(toChannelName));
				break;
			case 2:
				sendRequest(web+"?style=sp2&scnb="+doArg(fromChannelName)+"&scna="+doArg(toChannelName));
				break;
			case 3:
				sendRequest(web+"?style=sp3&scnb="+doArg(fromChannelName)+"&scna="+doArg(toChannelName));
				break;
			case 4:
				sendRequest(web+"?style=sp4&scnb="+doArg(fromChannelName)+"&scna="+doArg(toChannelName));
				break;
			case 5:
				sendRequest(web+"?style=sp5&scnb="+doArg(fromChannelName)+"&scna="+doArg(toChannelName));
				break;
			default:
				break;
		}

		fromChannelName = toChannelName;
		fromProgramName = toProgramName;
	}
	
	/**
	 * 进入点播播放开始统计
	 */
	public static void enterPlayer1(String scnb,String scna,String scpna,String scil,String re,String type){
		// The five VOD variants differ only in style and in which fields they carry; every value
		// goes through doArg.
		sendRequest(web+"?style=vod1&scnb="+doArg(scnb)+"&scna="+doArg(scna)+"&scpna="+doArg(scpna)+"&scil="+doArg(scil)+"&re="+doArg(re)+"&type="+doArg(type));
	}
	public static void enterPlayer2(String scnb,String scpna,String scil,String re,String type){
		sendRequest(web+"?style=vod2&scnb="+doArg(scnb)+"&scpna="+doArg(scpna)+"&scil="+doArg(scil)+"&re="+doArg(re)+"&type="+doArg(type));
	}
	public static void enterPlayer3(String scpna,String scil,String re,String type){
		sendRequest(web+"?style=vod3&scpna="+doArg(scpna)+"&scil="+doArg(scil)+"&re="+doArg(re)+"&type="+doArg(type));
	}
	public static void enterPlayer4(String scpna,String scil,String re,String type){
		sendRequest(web+"?style=vod4&scpna="+doArg(scpna)+"&scil="+doArg(scil)+"&re="+doArg(re)+"&type="+doArg(type));
	}
	public static void enterPlayer5(String scpna,String scil,String re,String type){
		sendRequest(web+"?style=vod5&scpna="+doArg(scpna)+"&scil="+doArg(scil)+"&re="+doArg(re)+"&type="+doArg(type));
	}
	/**
	 * 点播页面解析失败,把解析失败的页面信息传到后台
	 */
	public static void sendParseErrorMessage(final String sid,final String pid,final String url){
		// Posts apik, sid, pid and url to the feedback endpoint on its own thread and ignores the
		// reply; unlike sendRequest it does not check useFeedback or the debug flag.
		new Thread(new Runnable() {
			public void run() {
				HttpRequestParams params = new HttpRequestParams();
				params.put("apik", AuthUtil.getApik());
				params.put("sid",sid);
				params.put("pid",pid);
				params.put("url",url);
				new SyncHttpMannager().doSyncPostJson(HttpUrl.getUrl(HttpUrl.UserFeedBack), params);
			}
		}, "sendParseErrorMessage").start();
	}
}
