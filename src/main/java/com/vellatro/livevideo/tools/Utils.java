/*
 * Static helpers for the live-video client: they fetch a list version number and a channel logo
 * URL through WebServiceManage requests keyed by the device auth string, and they turn the
 * wall-clock time into seconds and seconds into minutes. Each network helper builds a parameter
 * map that starts with the "apik" value from getDeviceAuth. If that value is null or empty, the
 * helper returns its failure value (-1 or null) without sending a request. It parses the JSON
 * reply with org.json, and when parsing fails it prints the stack trace and keeps the failure
 * value.
 */
package com.vellatro.livevideo.tools;

import android.content.Context;

import com.vellatro.dvb.Common;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.StrUtil;
import com.vellatro.livevideo.net.WebServiceManage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public static final int LOADING_DELAY = 500;
    public static final int LOADING_TIMEOUT = 10000;
    public static final String USER_ID = "1";
    public static final String CHECK_ID = "1";
    
    /**
     * Returns AuthUtil.getApik() unchanged; the callers below treat a null or empty result as no
     * auth and skip the request.
     */
    public static String getDeviceAuth(Context context){
        String auth = null;      
        auth = AuthUtil.getApik();
        return auth;
    }
    /**
     * 获取列表version
     * @param context
     * @return
     */
    public static int getLiveListVersion(Context context){
        // -1 is the result for every failure: no auth string, a null reply, or a reply that is not
        // JSON or has no integer "v" (getInt then throws a JSONException, which is caught below).
        int version = -1;
        HashMap<String, String> argv = new HashMap<String, String>();
        String apikStr = getDeviceAuth(context);
        if(!StrUtil.isNullOrEmpty(apikStr)){
            argv.put("apik",apikStr);
        }else{
            return version;
        }
        // The request carries only the "apik" parameter.
        String webRet = WebServiceManage.get(argv,WebServiceManage.LiveVersion);
        if(webRet!=null){
            Common.Logd("visual", "version="+webRet);
            try {
                JSONObject jsonObject = new JSONObject(webRet);
                version = jsonObject.getInt("v");
                               
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return version;
    }
    
    /**
     * 根据直播频道返回频道logo url
     * @param channelName
     * @return
     */
    public static String getChannelLogoUrl(String channelName,Context context){
        // Stays null unless both "sh" and "p" are read; "sh" is read first, so a missing "p"
        // throws before the assignment.
        String logoUrl = null;
        HashMap<String, String> argvChannelLogo = new HashMap<String,String>();
        String apikStr = getDeviceAuth(context);
        if(!StrUtil.isNullOrEmpty(apikStr)){
            argvChannelLogo.put("apik",apikStr);
            argvChannelLogo.put("n",channelName);
        } else{
            return logoUrl;
        }
        // The request sends "apik" and the channel name as "n".
        String webRet = WebServiceManage.get(argvChannelLogo,WebServiceManage.ChannelLogo_New);
        // The reply is parsed only when its text contains jpg, JPG, png or PNG anywhere, so a
        // reply holding only "Png" or "jpeg" gives null.
        if(webRet !=null && (webRet.contains("jpg")||webRet.contains("JPG")||webRet.contains("png")||webRet.contains("PNG"))){
            JSONObject jsonObject;
            String shStr;
            try {
                jsonObject = new JSONObject(webRet);
                shStr = jsonObject.getString("sh");
                // The URL is "p" plus "?" plus "sh": p = "logo.png" and sh = "k=1" give
                // "logo.png?k=1".
                logoUrl = jsonObject.getString("p")+"?"+shStr;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return logoUrl;
    }
    /**
     * 根据直播频道返回频道logo url（与getChannelLogoUrl相同）
     * @param channelName
     * @return
     */
    public static String getChannelName(String channelName,Context context){
        String logoUrl = null;
        HashMap<String, String> argvChannelLogo = new HashMap<String,String>();
        String apikStr = getDeviceAuth(context);
        if(!StrUtil.isNullOrEmpty(apikStr)){
            argvChannelLogo.put("apik",apikStr);
            argvChannelLogo.put("n",channelName);
        } else{
            return logoUrl;
        }
        String webRet = WebServiceManage.get(argvChannelLogo,WebServiceManage.ChannelLogo_New);
        if(webRet !=null && (webRet.contains("jpg")||webRet.contains("JPG")||webRet.contains("png")||webRet.contains("PNG"))){
            JSONObject jsonObject;
            String shStr;
            try {
                jsonObject = new JSONObject(webRet);
                shStr = jsonObject.getString("sh");
                logoUrl = jsonObject.getString("p")+"?"+shStr;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return logoUrl;
    }
    
    
    //获取当前时间的秒数
    public static int getCurrentTime(){
        int timeNum;
        // "HH" is the 24-hour field (00-23), so 13:05:10 gives 47110 and 12:00:00 gives 43200.
        // Results lie in 0..86399.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");  
        String myTime = sDateFormat.format(new Date());  
        // The pattern yields exactly three two-digit fields, so indexes 0 to 2 always exist, and
        // parseInt accepts leading zeros such as "05".
        String[] myTimes = myTime.split(":");
        int hourSec = Integer.parseInt(myTimes[0])*3600;
        int minSec = Integer.parseInt(myTimes[1])*60;
        int sec = Integer.parseInt(myTimes[2]);
        timeNum = hourSec+minSec+sec;
        return timeNum;
    }
    

    /**
     * 把秒转换成分钟类型
     * @param sec
     * @return min
     */
    public static int sec2min(int sec) {
        // Integer division truncates toward zero: 119 gives 1, 59 gives 0 and -90 gives -1.
        int min =  sec/60;
        return min;
    }
}
