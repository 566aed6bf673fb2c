/*
 * Turns pushed JSON messages into stored records and an on-screen popup, fetching the sender's
 * avatar and any image or video thumbnail first. A parsed message travels as a two-level map with
 * "msg" and "user" sub-maps through icastMsgManagerHandler, which steps from the avatar check to
 * the access-token request, the media download and saving. Background threads hand their results
 * back by posting to that handler. New rows go through PushMessageManagerUtil; after a new message
 * is inserted, either a popup dialog or an offline-message countdown runs, and each ends in a
 * "smit.intent.action.NEW_MSG" broadcast carrying the current message list as JSON. The instance
 * keeps state across calls: seen message ids, the download counter, the current dialog and the
 * requested read count.
 */
package com.vellatro.tools.push.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatro.livevideo.R;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.tools.SmitTools;
import com.vellatro.tools.html5.engine.MyFileHelper;
import com.vellatro.tools.html5.interactive.WebViewContainer;
import com.vellatro.tools.push.data.bean.GetAccessToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ProcessingMessageMechanism {
	
	/**服务器的web部分3次没有获取到accesstoken之后，不再获取直接退出*/
	private static final int ICAST_GETTOKEN_COUNT_OUT 		 				= 3;
	
	/**icast默认存储微信推送文件的路径*/
	private static final String ICAST_WEIXINOUSH_DEFAULT_FILEFOLDER 		= "iCastHtmlDatabases/icastPushDefaultFolder";
	
	/**icast微信推送默认图片文件名*/
	private static final String ICAST_WEIXINPUSH_DEFAULT_FILENAME 		 	= "picdefault.jpg";
	
	/**icast微信推送下载次数*/
	public static final int ICAST_WEIXINPUSH_DOWNLOAD_COUNT 		 	    = 3;
	
	/**icast微信推送下载时间间隔*/
	private static final long ICAST_WEIXINPUSH_DOWNLOAD_SLEEP_TIME 		    = 500;
	
	
	/**icast微信推送最大线程*/
	private static final int ICAST_WEIXINPUSH_MAX_THREADS 		 		    = 5;
	
	/**icast微信推送请求超时*/
	private static int ICAST_WEIXINPUSH_REQUEST_TIMEOUT 	    			= 10000;
	
	/**icast微信推送读取时间超时*/
	private static int ICAST_WEIXINPUSH_SO_TIMEOUT 		                	= 10000;
	
	/**icast微信推送网络延迟*/
	private static int ICAST_WEIXINPUSH_CHECKED_NET 		            	= 5000;
	
	/**icast下载头像延迟*/
	private static int ICAST_WEIXINPUSH_HEAD_DOWNLOAD_DELAY 		        = 3000;
	
	/**icast微信推送默认dialog显示间隔时间(单位：毫秒)*/
	public static int ICAST_WEIXINPUSH_INTERVAL_TIME 	                	= 5000;
	
	/** 首次弹出dialog显示时间差 */
	public static int ICAST_WEIXINPUSH_UPDATE_DIALOG_UI   					= 1000;
	
	/**icast微信推送默认下载超时时间*/
	public static int ICAST_WEIXINPUSH_DOWNLOADED_IMEOUT 		            = 3000;
	
	/**icast微信推送头像默认下载超时时间*/
	public static int ICAST_WEIXINPUSH_DOWNLOADED_HEAD_IMEOUT               = 60000;
	
	/**
	 * Folder name used by detecteFileFloderPath when a message's picpath cannot be split into a
	 * location and a folder.
	 */
	public static String FLODER_NAME_DEFAULT                                = "iCastHtmlDatabases/iCastWeixinPush";
	
	/** icast头像下载文件夹 */
	private static final String ICAST_WEIXINPUSH_HEADER_FOLDER              = "iCastHtmlDatabases/iCastWeixinPushHeader";
	
	/**
	 * Location prefixes recognised in a picpath value of the form "LOCATION-folder", compared
	 * ignoring case: SD picks external storage when it is mounted, DATA picks the app's files
	 * directory.
	 */
	private static final String ICAST_FILE_FOLDER_SD                       = "SD";
	
	private static final String ICAST_FILE_FOLDER_LOCAL                    = "DATA";
	
	/**
	 * Static, yet every constructor call replaces it with a new empty list; in this class only
	 * TimeOutThread reads it.
	 */
	private static List<SmitDownloadThread> downloadThreadList              = null;
	
	/**
	 * Number of media downloads currently holding a slot; it is changed only inside the
	 * synchronized tryAcquireDownload and releaseDownload.
	 */
	private int downloadCount 												= 0;
	
	/**
	 * URLs of avatars being fetched. The list is also the monitor DownloadHeaderThread holds for
	 * its whole transfer, so avatar downloads of one instance run one at a time.
	 */
	private List<String> downloadHeaderThreadList                           = new ArrayList<String>();
	
	private static final int HANDLER_SHOW_DIALOG_AND_HTML           		= 0;//显示推送dialog和保存数据到数据库
	private static final int HANDLER_GET_ACCESS_TOKEN_SUCCESS       		= 1;//获取AccessToken成功
	private static final int HANDLER_GET_ACCESS_TOKEN_FAILURE       		= 2;//获取AccessToken失败
	private static final int HANDLER_ICAST_FILE_SAVE_SUCCESS       			= 3;//icast下载文件成功
	private static final int HANDLER_ICAST_MESSAGE_PARSE_SUCCESS            = 4;//消息解析成功
	private static final int HANDLER_ICAST_FILE_DOWNLOAD_CATON              = 5;//文件下载卡住
	private static final int HANDLER_ICAST_FILE_SAVE_FAILURE       			= 6;//icast下载文件失败
	
	private PushMessageManagerUtil pushMessageManagerUtil 					= null;
	private MyFileHelper myFileHelper 										= null;
	private Context context 												= null;
	/**
	 * Consecutive token failures, shared by all messages; it is reset to 0 only when it reaches
	 * the limit of 3.
	 */
	private int getTokenCount 												= 0;
	/**
	 * Message ids already accepted by parseMessageJson during this instance's life; a repeated
	 * MsgId is dropped before any further processing.
	 */
	private List<String> msgIdTempList 									= null; 
	/**
	 * Appended to by insertMessage whenever a new user row is added to the database.
	 */
	private List<String> allUserIdTempList 								    = null;
	/**
	 * The single popup; a visible one is reused for new messages, otherwise a new instance
	 * replaces it.
	 */
	private MessageNewAlterDialog dialog 									= null;
	/**
	 * Last token delivered by the access-token callback; the handler's success case reads it from
	 * here rather than from the message.
	 */
	private String accessToken 												= "";
	
	/** 离线消息弹出判断时间 */
	private int msiloTime 													= 2;
	/** 离线消息dialog计时控制 */
	private MsiloCountTimer msiloCountTimer                                 = null; 
	
	/** 需要读取的消息的条数*/
	private int readMsgCount                                                = 0;
	
	/**
	 * 构造函数，初始化各方面所需要的数据和参数等
	 * @param context
	 */
	public ProcessingMessageMechanism(Context context){
		this.context = context;
		msgIdTempList = new ArrayList<String>();
		allUserIdTempList = new ArrayList<String>();
		// Assigning the static list here means a second instance replaces the list the first one
		// sees.
		downloadThreadList = new ArrayList<SmitDownloadThread>();
		myFileHelper = new MyFileHelper(context);
		pushMessageManagerUtil = new PushMessageManagerUtil(context);
	}
	
	/**
	 * 拿到JSON数据开始处理消息流程
	 * @param jsonStr
	 */
	public void iCastPushSaveMessageProcessing(String jsonStr){
		// Parsing runs on the caller's thread; everything after it runs on the handler's looper
		// thread.
		LogUtil.debug(SipUtil.class.getSimpleName(), "开始处理消息：" + jsonStr);
		HashMap<String, HashMap<String, Object>> allMessageData = parseMessageJson(jsonStr);
		// A null map stands for blank input, invalid JSON, a missing field, a repeated MsgId or an
		// avatar path outside the avatar folder; all of these end the flow silently with nothing
		// posted.
		if (allMessageData == null || allMessageData.size() == 0){
			return;
		} else {
			LogUtil.debug(SipUtil.class.getSimpleName(), "消息解析成功：" + allMessageData);
			Message msg = Message.obtain();
			msg.what = HANDLER_ICAST_MESSAGE_PARSE_SUCCESS;
			msg.obj = allMessageData;
			icastMsgManagerHandler.sendMessage(msg);
		} 
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that constructs this object; that thread must have a looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler icastMsgManagerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/**
			 * 消息解析成功，检测是否需要下载头像
			 */
			case HANDLER_ICAST_MESSAGE_PARSE_SUCCESS : {
				LogUtil.debug(SipUtil.class.getSimpleName(), "检测是否需要下载头像");
				// msg.obj is the two-level map from parseMessageJson; the "user" and "msg"
				// sub-maps and the keys read below are assumed present.
				HashMap<String, HashMap<String, Object>> tempAllMessage = (HashMap<String, HashMap<String, Object>>)msg.obj;
				String headerNetUrl = tempAllMessage.get("user").get("headimgurlnet").toString();
				String userIdtemp = tempAllMessage.get("user").get("userId").toString();
				String msgId = tempAllMessage.get("msg").get("msgId").toString();
				//判断该用户是否已经存在头像，如果存在就不下载，直接显示弹框
				File file = new File(context.getFilesDir() + "/" + ICAST_WEIXINPUSH_HEADER_FOLDER + "/" + userIdtemp + "headimgURL" + ".jpg");
				//当头像地址改变，则需要更新头像
				boolean urlNet = isHeaderNetChanged(userIdtemp, headerNetUrl);
				// Avatar files live in the private avatar folder as userId + "headimgURL.jpg",
				// e.g. user "u1" maps to iCastWeixinPushHeader/u1headimgURL.jpg.
				// isHeaderNetChanged compares the incoming URL with the stored headimgurlnet, and
				// true means the cached file is stale.
				if(file.exists()){
					if(urlNet){
						LogUtil.debug(SipUtil.class.getSimpleName(), "头像存在，但是头像地址变了，需要下载：" + headerNetUrl);
						// The old file is removed and the new URL stored before the thread starts,
						// so DownloadHeaderThread finds no file and fetches again.
						file.delete();
						pushMessageManagerUtil.updatePushUserById(userIdtemp, "headimgurlnet",headerNetUrl);
						//开启下载监听
						DownloadHeaderThread downloadHeader = new DownloadHeaderThread(msgId, tempAllMessage);
						// The thread saves the avatar and then posts HANDLER_SHOW_DIALOG_AND_HTML
						// itself, which continues the flow for this message.
						downloadHeader.start();
					} else {
						LogUtil.debug(SipUtil.class.getSimpleName(), "头像存在，不需要下载");
						// If the stored headimgurl is still a remote address, it is replaced with
						// the local path so later reads of the user row point at the cached file.
						String headUrl = pushMessageManagerUtil.queryPushUserById(userIdtemp).getHeadimgurl();
						if(headUrl.contains("http:") || headUrl.contains("https:")){
							pushMessageManagerUtil.updatePushUserById(userIdtemp,"headimgurl",file.getAbsolutePath());
						}
						Message tempMessage = Message.obtain();
						tempMessage.obj = tempAllMessage;
						// The map's headimgurl is overwritten with the local path so the user bean
						// saved later refers to the cached file rather than the remote URL.
						tempAllMessage.get("user").put("headimgurl", file.getAbsolutePath());
						tempMessage.what = HANDLER_SHOW_DIALOG_AND_HTML;
						// Posting instead of calling directly queues the next step behind any
						// messages already pending on the handler.
						icastMsgManagerHandler.sendMessage(tempMessage);
					}
				} else {
					LogUtil.debug(SipUtil.class.getSimpleName(), "头像不存在，需要下载：" + headerNetUrl);
					//开启下载监听
					DownloadHeaderThread downloadHeader = new DownloadHeaderThread(msgId, tempAllMessage);
					// DownloadHeaderThread reports back with HANDLER_SHOW_DIALOG_AND_HTML once a
					// request completes, its third attempt throws, or the file turns out to exist;
					// the message is saved only after that post.
					downloadHeader.start();
				}
				break;
			}
			
			/**
			 * 文本类消息直接保存并显示，图片和视频需要先获取access_token
			 */
			case HANDLER_SHOW_DIALOG_AND_HTML : {
				HashMap<String, HashMap<String, Object>> allMessage = (HashMap<String, HashMap<String, Object>>) msg.obj;
				String msgType = allMessage.get("msg").get("msgType").toString();
				// Text, voice and link carry no media and are saved at once; image and video first
				// need a token to build media URLs. Any other type stops here and is never saved.
				if("text".equals(msgType) || "voice".equals(msgType) || "link".equals(msgType)){
					saveDataShowDialog(allMessage);
				} else if("image".equals(msgType) || "video".equals(msgType)){
					LogUtil.debug(SipUtil.class.getSimpleName(), "获取AccessToken");
					// false is the isConstraintGet flag for a plain token request; the failure
					// retry below passes true, the reload flag.
					getAccessToken(allMessage, false);
				}
				break;
			}
			/**
			 * 获取access_token成功，下载消息
			 */
			case HANDLER_GET_ACCESS_TOKEN_SUCCESS : {
				LogUtil.debug(SipUtil.class.getSimpleName(), "获取AccessToken成功：" + accessToken);
				HashMap<String, HashMap<String, Object>> allMessage;
				try {
					allMessage = (HashMap<String, HashMap<String, Object>>) msg.obj;
				} catch (Exception e){
					allMessage = new HashMap<String, HashMap<String,Object>>();
				}
				// accessToken is the field the callback filled just before posting this message.
				Map<String, String> urls = getDownloadUrls(accessToken, allMessage);
				// Each download runs on its own thread and posts HANDLER_ICAST_FILE_SAVE_SUCCESS
				// or HANDLER_ICAST_FILE_SAVE_FAILURE with the message copied into a Bundle.
				downloadProcessing(urls, allMessage);
				break;
			}
			/**
			 * 获取access_token失败
			 */
			case HANDLER_GET_ACCESS_TOKEN_FAILURE : {
				HashMap<String, HashMap<String, Object>> allMessageError = null;
				try {
					allMessageError = (HashMap<String, HashMap<String, Object>>)msg.obj;
				} catch (Exception e){}
				getTokenCount++;
				// Worked case with the limit 3: the first failure gives 1 and retries, the second
				// gives 2 and retries, the third gives 3, resets to 0 and drops the message, which
				// is neither downloaded nor saved. Retries pass isConstraintGet true.
				if (getTokenCount < ICAST_GETTOKEN_COUNT_OUT) {
					//仅仅获取accessToken
					getAccessToken(allMessageError, true);
				} else {
					//当3次都没有获取到，就不再处理加载下载图片
					LogUtil.debug(SipUtil.class.getSimpleName(), "获取token三次失败");
					getTokenCount = 0;
				}
				break;
			}
			/**
			 * 保存数据并且显示dialog
			 */
			case HANDLER_ICAST_FILE_SAVE_SUCCESS : {
				Bundle bundle = msg.getData();
				// The worker copied every map value into strings, so msgInfo here is JSON text
				// that afterDownloadMsginfo rewrote to hold the local file path.
				HashMap<String, HashMap<String, Object>> allMessageData = getAllMessageToBundle(bundle);
				String value = allMessageData.get("msg").get("msgInfo").toString();
				String id = allMessageData.get("msg").get("msgId").toString();
				// Updates the stored row in case the message already exists; saveDataShowDialog
				// then inserts it if it is new, with the same rewritten msgInfo.
				pushMessageManagerUtil.updatePushMessageById(id, "msgInfo", value);
				saveDataShowDialog(allMessageData);
				break;
			}
			
			/**
			 * 保存数据并且显示dialog
			 */
			case HANDLER_ICAST_FILE_SAVE_FAILURE : {
				Bundle bundle = msg.getData();
				HashMap<String, HashMap<String, Object>> allMessageData = getAllMessageToBundle(bundle);
				// After a failed download msgInfo is unchanged, so the message is still stored and
				// shown, but with its original media ids instead of a local path.
				String value = allMessageData.get("msg").get("msgInfo").toString();
				String id = allMessageData.get("msg").get("msgId").toString();
				pushMessageManagerUtil.updatePushMessageById(id, "msgInfo", value);
				saveDataShowDialog(allMessageData);
				break;
			}
			
			case Utils.DOWNLOAD_PROCECING_CATON : {
				icastMsgManagerHandler.sendEmptyMessage(HANDLER_ICAST_FILE_DOWNLOAD_CATON);
				break;
			}
			
			}
		}
		
	};
	
	
	
	
	/**
	 * Builds the database bean from the "msg" sub-map. Every key read here must be present,
	 * because each value is converted with toString, and isRead always starts as "false". A null
	 * or empty map gives null.
	 */
	private PushMessageBean getMessageBeanFromMap(HashMap<String, Object> message){
		PushMessageBean pushMessageBean;
		if(message != null && message.size() != 0){
			pushMessageBean = new PushMessageBean();
			pushMessageBean.setMsgId(message.get("msgId").toString());
			pushMessageBean.setCreateTime(message.get("createTime").toString());
			pushMessageBean.setData(message.get("data").toString());
			pushMessageBean.setDeadline(message.get("deadline").toString());
			pushMessageBean.setFromUi(message.get("fromUi").toString());
			pushMessageBean.setIsRead("false");
			pushMessageBean.setMime(message.get("mime").toString());
			pushMessageBean.setMsgType(message.get("msgType").toString());
			pushMessageBean.setMsgInfo(message.get("msgInfo").toString());
			pushMessageBean.setUserId(message.get("userId").toString());
			pushMessageBean.setPicpath(message.get("picpath").toString());
		} else {
			pushMessageBean = null;
		}
		return pushMessageBean;
	}
	
	
	/**
	 * Same conversion for the "user" sub-map; headimgurl is whatever the map holds at this point,
	 * the remote URL or the local path set after an avatar download.
	 */
	private PushUserBean getUserBeanFromMap(HashMap<String, Object> user){
		PushUserBean pushUserBean;
		if (user != null && user.size() != 0) {
			pushUserBean = new PushUserBean();
			pushUserBean.setCity(user.get("city").toString());
			pushUserBean.setCountry(user.get("country").toString());
			pushUserBean.setHeadimgurl(user.get("headimgurl").toString());
			pushUserBean.setHeadimgurlnet(user.get("headimgurlnet").toString());
			pushUserBean.setNickname(user.get("nickname").toString());
			pushUserBean.setProvince(user.get("province").toString());
			pushUserBean.setSex(user.get("sex").toString());
			pushUserBean.setUserId(user.get("userId").toString());
		} else {
			pushUserBean = null;
		}
		return pushUserBean;
	}
	
	/**
	 * 解析JSON数据，过滤重复的消息，并且返回一个hash表，里面包含user类型和msg类型
	 * @param jsonStr
	 * @return
	 */
	private HashMap<String, HashMap<String, Object>> parseMessageJson(String jsonStr) {
		HashMap<String, HashMap<String, Object>> map;
		// Blank or null input returns null without touching msgIdTempList.
		if (jsonStr == null || "".equals(jsonStr.trim())) {
			map = null;
		} else {
			map = new HashMap<String, HashMap<String,Object>>();
			
			HashMap<String, Object> mapMsg = new HashMap<String, Object>();
			HashMap<String, Object> mapUser = new HashMap<String, Object>();
			
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// JSONObject.get throws JSONException for a missing key, so a payload lacking any
				// one of these fields is rejected as a whole.
				mapMsg.put("msgId",jsonObject.get("MsgId"));
				mapMsg.put("createTime", jsonObject.get("CreateTime"));
				mapMsg.put("fromUi", jsonObject.get("from"));
				mapMsg.put("deadline", jsonObject.get("deadline"));
				mapMsg.put("mime", jsonObject.get("mime"));
				mapMsg.put("data", jsonObject.get("data"));
				mapMsg.put("msgType", jsonObject.get("MsgType"));
				mapMsg.put("msgInfo", jsonObject.get("MsgInfo"));
				mapMsg.put("userId", jsonObject.get("openid"));
				mapMsg.put("picpath", jsonObject.get("picpath"));
				mapMsg.put("msilo", jsonObject.get("msilo"));
				mapUser.put("userId", jsonObject.get("openid"));
				mapUser.put("nickname", jsonObject.get("nickname"));
				mapUser.put("sex", jsonObject.get("sex"));
				mapUser.put("country", jsonObject.get("country"));
				mapUser.put("province", jsonObject.get("province"));
				mapUser.put("city", jsonObject.get("city"));
				// headimgurl and headimgurlnet start equal; headimgurl may later become a local
				// path, while headimgurlnet keeps the remote URL for change detection.
				mapUser.put("headimgurl", jsonObject.get("headimgurl"));
				mapUser.put("headimgurlnet", jsonObject.get("headimgurl"));
				
				// MsgId must be a JSON string for this cast.
				String msgId = (String) jsonObject.get("MsgId");
				File headerFolder = new File(context.getFilesDir() + "/" + ICAST_WEIXINPUSH_HEADER_FOLDER);
				// The avatar file name is built from openid; comparing canonical paths rejects an
				// openid whose resulting path leaves the avatar folder, for example one containing
				// "../".
				File headerFile = new File(headerFolder, String.valueOf(jsonObject.get("openid")) + "headimgURL" + ".jpg");
				// The id is recorded on acceptance, before anything is saved, so a later copy of
				// the same MsgId is ignored even if this one fails further on.
				if(msgIdTempList != null && !msgIdTempList.contains(msgId) && isInsideFolder(headerFile, headerFolder)){
					//保存数据到数据库
					msgIdTempList.add(msgId);
					map.put("msg", mapMsg);
					map.put("user", mapUser);
				} else {
					//数据没有必要保存到数据库
					map = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				map = null;
			}
		}
		return map;
	}
	
	@SuppressLint({ "ShowToast", "DefaultLocale" })
	private String detecteFileFloderPath(String filefloder){
		String floderPath;
		if( filefloder == null ){
			floderPath = context.getFilesDir() + "/" + ICAST_WEIXINOUSH_DEFAULT_FILEFOLDER + "/";
		} else {
			String localFolder =  context.getFilesDir() + "/";
			String floder;
			String path;
			try{
				// Only the first two parts are used; a value without "-" fails on arr[1] and falls
				// back to DATA with FLODER_NAME_DEFAULT.
				String[] arr = filefloder.split("-");
				path = arr[0];
				floder = arr[1];
			} catch( Exception e ){
				path = ICAST_FILE_FOLDER_LOCAL;
				floder = FLODER_NAME_DEFAULT;
			}
			if( ICAST_FILE_FOLDER_SD.equalsIgnoreCase( path) ){//智能判断，取出存储在sd和应用内部
				try{
					if(Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {//判断sd卡是否存在
						try {	
							
							floderPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + floder + "/";
						} catch (Exception e) {
							floderPath = localFolder + floder + "/";
						}
					} else {
						floderPath = localFolder + floder + "/";
					}
				} catch( Exception e ){
					floderPath = localFolder + floder + "/";
				}
				
			} else if( ICAST_FILE_FOLDER_LOCAL.equalsIgnoreCase(path)){
				floderPath = localFolder + floder + "/";
			} else {
				floderPath = context.getFilesDir() + "/" + ICAST_WEIXINOUSH_DEFAULT_FILEFOLDER + "/";
			}
			// The result must lie inside the files directory or external storage by canonical
			// path, so a folder part such as "../x" lands in the default folder instead.
			File folderFile = new File(floderPath);
			if( !isInsideFolder(folderFile, context.getFilesDir())
					&& !isInsideFolder(folderFile, Environment.getExternalStorageDirectory()) ){
				floderPath = context.getFilesDir() + "/" + ICAST_WEIXINOUSH_DEFAULT_FILEFOLDER + "/";
			}
		}
		return floderPath;
	}
	
	/**
	 * Compares canonical paths, which resolve "..", symbolic links and relative parts; a file
	 * equal to the folder counts as inside. The separator suffix keeps "/a/bc" from matching
	 * folder "/a/b". Any IOException answers false.
	 */
	private boolean isInsideFolder(File file, File folder){
		if( file == null || folder == null ){
			return false;
		}
		try {
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
			return filePath.equals(folderPath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	
	/**
	 * 保存数据到数据库
	 * @param pushMessageBean
	 * @param pushUserBean
	 * @return
	 */
	private boolean insertMessage(PushMessageBean pushMessageBean, PushUserBean pushUserBean){
		boolean isInsertSucceed = false;
		if( pushMessageBean != null && pushUserBean != null){
			String userId = pushUserBean.getUserId();
			String msgId = pushMessageBean.getMsgId();
			// Both checks load every stored id on each call. A user row is added only for a new
			// id, and the result reports only whether the message row was added.
			boolean existsUserId = pushMessageManagerUtil.getAllUserId().contains(userId);
			boolean existsMessageId = pushMessageManagerUtil.getAllMessageId().contains(msgId);
			if( !existsUserId ){
				allUserIdTempList.add(userId);
				pushMessageManagerUtil.addPushUser(pushUserBean);
			} else {
				LogUtil.debug(SipUtil.class.getSimpleName(), "用户数据库已经存在了");
			}
			// A false result stops saveDataShowDialog from showing anything, so a message already
			// in the database is never shown twice.
			if( !existsMessageId ){
				pushMessageManagerUtil.addPushMessage(pushMessageBean);
				isInsertSucceed = true;
			} else {
				LogUtil.debug(SipUtil.class.getSimpleName(), "信息数据库已经存在了");
			}
		}
		return isInsertSucceed;
	}
	
	/**
	 * 显示dialog
	 */
	private void showNewMessageDialog(HashMap<String, HashMap<String, Object>> allMessage){
		if(allMessage != null && allMessage.size() != 0 ){
			// msilo "yes" marks an offline message: no popup, just a short countdown that sends
			// one refresh broadcast for a batch of such messages.
			String msilo = allMessage.get("msg").get("msilo").toString();
			if("yes".equals(msilo)){
				//离线消息，暂时不弹出对话框
				LogUtil.debug(SipUtil.class.getSimpleName(), "不用弹出新消息dialog，离线消息");
				// A countdown starts only when none is running and msiloTime, normally 2, is above
				// 1; that gives a 2000 ms timer. Offline messages arriving meanwhile share it, and
				// its onFinish clears the field and resets msiloTime so the next one can start.
				if ( msiloCountTimer == null && msiloTime > 1) {
					msiloCountTimer = null;
					msiloCountTimer = new MsiloCountTimer(msiloTime*1000);
					msiloCountTimer.start();
				}
			} else {
				LogUtil.debug(SipUtil.class.getSimpleName(), "弹出新消息dialog");
				// A visible dialog is reused: its countdown restarts, and its content switches to
				// the new message only when the current content has been shown for more than
				// ICAST_WEIXINPUSH_UPDATE_DIALOG_UI, 1000 ms.
				if( dialog != null && dialog.isShowing() ){
					//更新dialog显示时间
					dialog.setTimer();//dialog更新时间
					if( dialog.getTimerSurplusTime() > ICAST_WEIXINPUSH_UPDATE_DIALOG_UI ){
						dialog.setContent(allMessage);
					}
				} else {
					//重新显示dialog
					TimeCount timer = new TimeCount(ICAST_WEIXINPUSH_INTERVAL_TIME);
					// The timer starts before the dialog exists; its onFinish dismisses the dialog
					// field, which by then holds this new instance.
					timer.start();
					dialog = new MessageNewAlterDialog(context,timer,allMessage);
					WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
					Display d = m.getDefaultDisplay();  //为获取屏幕宽、高 
					android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值 
					// Offset scaled from a 1920x1080 design, 50 px there; on a 1280x720 display x
					// = 1280*50/1920 = 33 and y = 720*50/1080 = 33.
					p.x = d.getWidth() * 50 / 1920; //新位置X坐标 
					p.y = d.getHeight() * 50 / 1080; //新位置Y坐标 
					dialog.getWindow().setAttributes(p); 
					// TOP|LEFT gravity makes x and y offsets from the top-left corner.
					dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * 获取accesstocken值
	 * isConstraintGet:重新加载AccessToken
	 */
	private void getAccessToken(final HashMap<String, HashMap<String, Object>> allMessage, boolean isConstraintGet){
		// A null map skips the request, so nothing is posted and the retry chain ends.
		if( allMessage != null){
			// The callback stores the token in the shared field and posts success or failure
			// carrying the same map, so the next step runs on the handler.
			GetAccessToken.getInstance( context).iCastPushGetAccessToken(new WebViewContainer.IGetAccessTokenCallBack() {
				@Override
				public void setAccessToken(String accessToken , boolean isParsePage) {
					ProcessingMessageMechanism.this.accessToken = accessToken;
					Message msg = Message.obtain();
					msg.obj = allMessage;
					// An empty or null token counts as failure.
					if(!"".equals(ProcessingMessageMechanism.this.accessToken) && ProcessingMessageMechanism.this.accessToken != null ){
						msg.what = HANDLER_GET_ACCESS_TOKEN_SUCCESS;
					} else {
						msg.what = HANDLER_GET_ACCESS_TOKEN_FAILURE;
					}
					icastMsgManagerHandler.sendMessage(msg);
				}
			}, isConstraintGet, false);
		}
	}
	
	
	/**
	 * 拿到需要下载的url地址路徑
	 * @param access_token
	 * @param allMessage
	 */
	private HashMap<String, String> getDownloadUrls(String access_token, HashMap<String, HashMap<String, Object>> allMessage){
		HashMap<String, String> result;
		if(allMessage == null){
			result = null;
		} else {
			result = new HashMap<String, String>();
			// msgInfo is the message's JSON text from the push payload.
			String messageInfo = allMessage.get("msg").get("msgInfo").toString();
			System.out.println("------------" + messageInfo);
			if ("".endsWith(access_token.trim()) || access_token == null || messageInfo == null || "".equals(messageInfo.trim())) {
				result = null;
			} else {
				// The base URL ends with media_id=, so each media id is appended directly after
				// it.
				String url = "http://file.api.weixin.qq.com/cgi-bin/media/get?access_token=" + access_token + "&media_id=";
				try {
					JSONObject jsonObject = new JSONObject(messageInfo);
					// Video carries MediaId and ThumbMediaId and only the thumbnail is fetched,
					// under key ThumbMediaId; image carries PicUrl and its MediaId is fetched
					// under key PicUrl. The key later becomes part of the file name.
					if(!jsonObject.isNull("MediaId") && !jsonObject.isNull("ThumbMediaId")){
						result.put("ThumbMediaId", url + jsonObject.getString("ThumbMediaId"));
					} else if(!jsonObject.isNull("PicUrl")){
						result.put("PicUrl", url + jsonObject.getString("MediaId"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Invalid msgInfo JSON yields an empty map, so downloadProcessing starts no
					// thread and the message is neither saved nor shown.
					result = new HashMap<String, String>();
				}
				for(int i = 0;i < result.size();i++){
					String key = result.keySet().toArray()[i] + "";
					String value = result.get(key);
					result.put(key, value);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true unless the stored headimgurlnet equals the incoming URL exactly; the lookup
	 * expects a stored row for this user.
	 */
	private boolean isHeaderNetChanged(String userId, String headerPathUrlNet){
		boolean boo = true;
		PushUserBean pushUserBean = pushMessageManagerUtil.queryPushUserById(userId);
		if (headerPathUrlNet.equals(pushUserBean.getHeadimgurlnet())) {
			boo = false;
		}
		return boo;
	}
	
	/**
	 * 正式开始下载，Url地址封装在一个HashMap里面
	 * @param urls
	 * @param allMessage
	 */
	private void downloadProcessing(Map<String, String> urls, HashMap<String, HashMap<String,Object>> allMessage){
		// With no network no download starts and nothing is posted, so the message is not saved.
		if(SmitTools.isNetworkConnected(context)) {
			if( urls != null && urls.size() > 0){
				for(int i = 0;i < urls.size();i++){
					// Each key and URL pair gets its own SmitDownloadThread; getDownloadUrls puts
					// at most one entry.
					String key = urls.keySet().toArray()[i].toString();
					smitDownloadDataFromNet(urls.get(key).toString(), key, allMessage);
				}
			}
		}
	}
	
	
	
	/**
	 * 开始下载图片数据
	 * @param url
	 * @param type: headimgurl、PicUrl、ThumbMediaId、MediaId
	 */
	private void smitDownloadDataFromNet(String url , String type , HashMap<String, HashMap<String,Object>> allMessage ){
		// An empty url or type is ignored silently.
		if (url != null && !"".equals(url) && type != null && !"".equals(type)) {
			LogUtil.debug(SipUtil.class.getSimpleName(), "开始下载图片");
			SmitDownloadThread downloadThread = new SmitDownloadThread( url, type, allMessage );
			downloadThread.start();
		}
	}
	
	/**
	 * 保存数据到数据库，插入成功后显示dialog
	 * @param data
	 */
	private void saveDataShowDialog(HashMap<String, HashMap<String, Object>> data){
		// Both beans need every key in their sub-maps.
		PushMessageBean pushMessageBean = getMessageBeanFromMap(data.get("msg"));
		PushUserBean pushUserBean = getUserBeanFromMap(data.get("user"));
		LogUtil.debug(SipUtil.class.getSimpleName(), "保存数据到数据库");
		boolean boo = insertMessage(pushMessageBean, pushUserBean);
		if(boo){
			// insertMessage skips users that already exist, so after an insert the stored nickname
			// is compared with the incoming one and updated when they differ.
			String nickName = pushMessageManagerUtil.queryPushUserById(pushUserBean.getUserId()).getNickname();
			if(!nickName.equals(pushUserBean.getNickname())){
				pushMessageManagerUtil.updatePushUserById(pushUserBean.getUserId(), "nickname", pushUserBean.getNickname());
			}
			showNewMessageDialog(data);
		}
	}
	
	/**
	 * Counting gate synchronized on this object, with ICAST_WEIXINPUSH_MAX_THREADS = 5: counts 0
	 * to 5 pass and become 1 to 6, a count of 6 is refused and the caller polls again.
	 */
	private synchronized boolean tryAcquireDownload(){
		if(downloadCount > ICAST_WEIXINPUSH_MAX_THREADS){
			return false;
		}
		downloadCount++;
		return true;
	}
	
	/**
	 * Must run once for each successful tryAcquireDownload, on every exit path, or slots are never
	 * returned.
	 */
	private synchronized void releaseDownload(){
		downloadCount--;
	}
	
	/**
	 * Posts the message as a Bundle under HANDLER_ICAST_FILE_SAVE_FAILURE, so the handler still
	 * saves and shows it with its original msgInfo.
	 */
	private void sendDownloadFailure(HashMap<String, HashMap<String,Object>> allMessage){
		Message message = Message.obtain();
		message.setData(getBundleToAllMessage(allMessage));
		message.what = HANDLER_ICAST_FILE_SAVE_FAILURE;
		icastMsgManagerHandler.sendMessage(message);
	}
	
	/**
	 * Downloads one media file for a message, stores it in the folder picked from picpath,
	 * rewrites msgInfo to the local path and posts the result. Its attempts share one HttpClient
	 * and one request object.
	 */
	class SmitDownloadThread extends Thread{
		public boolean isRunning = true;
		private String url;
		private String filefloder = "";
		private HashMap<String, HashMap<String,Object>> allMessage;
		private String type;
		private String suffix = "";
		private long length = 0;
		public long startTime = 0;
		/**
		 * 构造函数，初始化变量
		 * @param url
		 * @param type: headimgurl、PicUrl、ThumbMediaId、MediaId
		 * @param allMessage
		 */
		public SmitDownloadThread( String url, String type , HashMap<String, HashMap<String,Object>> allMessage ){
			this.type = type;
			this.url = url;
			this.allMessage = allMessage;
			
		}
		
		public void run() {
			// Polls every ICAST_WEIXINPUSH_DOWNLOAD_SLEEP_TIME (500 ms) until a slot frees; an
			// interrupt is only logged and the loop continues.
			while(!tryAcquireDownload()){
				LogUtil.debug(SipUtil.class.getSimpleName(), "当前下载图片太多，请等待...");
				try {
					sleep(ICAST_WEIXINPUSH_DOWNLOAD_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			HttpGet httpRequest = new HttpGet(url);  
			HttpClient httpclient = new DefaultHttpClient();
			
			// Three attempts: a non-OK status ends at once with a failure post, while an empty
			// save result or an exception moves to the next attempt until the third.
			for(int i = 0; i < 3; i++){
				try {
					HttpResponse httpResponse = httpclient.execute(httpRequest); 
					if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
						//循环获取文件格式和大小
						Map<String, Object> params = getDownloadParams(httpResponse);
						// getDownloadParams maps Content-Type to a file extension and reads
						// Content-Length, which icastSaveFile compares with the bytes written.
						suffix = params.get("suffix").toString();
						length = Long.parseLong( params.get("length") + "");
						String fileName = "";
						// The "headimgURL" branch writes to the avatar folder under the user id;
						// downloadProcessing passes "ThumbMediaId" or "PicUrl", which take the
						// picpath branch named after the message id.
						if( type.equals("headimgURL")){
							fileName = allMessage.get("user").get("userId").toString() + type;
							filefloder = context.getFilesDir() + "/" + ICAST_WEIXINPUSH_HEADER_FOLDER + "/";
						} else {
							fileName = allMessage.get("msg").get("msgId").toString() + type;
							// picpath is the raw "LOCATION-folder" value from the push payload.
							filefloder = allMessage.get("msg").get("picpath").toString();
							filefloder = detecteFileFloderPath( filefloder );
						}
						HttpEntity httpEntity = httpResponse.getEntity();  
						InputStream is = httpEntity.getContent();  
						// An empty return means no stream, a size mismatch, a write failure or a
						// path outside the folder.
						String filePath = icastSaveFile(i, is , fileName , filefloder , suffix , length);
						if( !"".equals(filePath) ){
							if (is != null) {  
								is.close();
							} 
							// message.obj records the type and path, with PicUrl reported as
							// MediaId; the handler case reads only the Bundle.
							Map<String, String> map = new HashMap<String, String>();
							Message message = Message.obtain();
							//新增加 处理msginfo
							if ("PicUrl".equals(type)) {
								map.put("type", "MediaId");
							} else {
								map.put("type", type);
							}
							map.put("filePath", filePath);
							message.obj = map;
							// msgInfo becomes a JSONObject whose media field now holds the local
							// path; getBundleToAllMessage stores it as text.
							allMessage = afterDownloadMsginfo(allMessage, filePath);
							message.setData(getBundleToAllMessage(allMessage));
							message.what = HANDLER_ICAST_FILE_SAVE_SUCCESS;
							icastMsgManagerHandler.sendMessage(message);
							LogUtil.debug(SipUtil.class.getSimpleName(), "图片下载完成");
							// Shuts the connection manager and frees the slot before returning;
							// each exit below does the same.
							httpclient.getConnectionManager().shutdown();
							releaseDownload();
							return;
						} else {
							// On the third empty result, throwing sends control into the catch so
							// the failure post runs once.
							if(i == 2){
								throw(new Exception("exception"));
							}
							LogUtil.debug(SipUtil.class.getSimpleName(), "图片下载失败--"+(i+1));
						}
					} else {
						sendDownloadFailure(allMessage);
						httpclient.getConnectionManager().shutdown();
						releaseDownload();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(i == 2){
						LogUtil.debug(SipUtil.class.getSimpleName(), "图片下载失败--"+(i+1));
						sendDownloadFailure(allMessage);
						httpclient.getConnectionManager().shutdown();
						releaseDownload();
						return;
					} else {
						LogUtil.debug(SipUtil.class.getSimpleName(), "图片下载失败--"+(i+1));
					}
				}
			}
		}
	}
	
	/**
	 * Logs and swallows an IOException; if closing out fails, is is left unclosed.
	 */
	private static void closeStreams(FileOutputStream out, InputStream is){
		try {
			if(out != null){
				out.close();
			}
			if(is != null){
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the sender's avatar into the private avatar folder and then posts
	 * HANDLER_SHOW_DIALOG_AND_HTML so the message can be saved. isRunning is a stop flag, cleared
	 * by TimeOutHeadThread or by the thread itself.
	 */
	class DownloadHeaderThread extends Thread{
		public String headerNet 								 = "";
		public boolean isRunning 								 = true;
		private String id 										 = "undifine";
		private String url;
		private HashMap<String, HashMap<String,Object>> allMessage;
		public DownloadHeaderThread(String id, HashMap<String, HashMap<String,Object>> allMessage){
			this.allMessage = allMessage;
			this.id = id;
		}
		
		public void run() {
			String userId;
			// Three attempts; an attempt without network waits ICAST_WEIXINPUSH_CHECKED_NET (5000
			// ms) and still counts, so three offline checks end the thread without posting
			// anything.
			for(int i = 0; i < 3; i++){
				if(Utils.checkNetworkEnable(context)){//网络连接正常才去下载
					// Attempts after the first wait ICAST_WEIXINPUSH_HEAD_DOWNLOAD_DELAY (3000 ms)
					// before retrying.
					if(i > 0){
						Utils.delay(ICAST_WEIXINPUSH_HEAD_DOWNLOAD_DELAY);
					}
					userId = allMessage.get("user").get("userId").toString();
					File folder = new File(context.getFilesDir() + "/" + ICAST_WEIXINPUSH_HEADER_FOLDER + "/");
					if( !folder.exists() ){
						folder.mkdirs();
					}
					File file = new File(context.getFilesDir() + "/" + ICAST_WEIXINPUSH_HEADER_FOLDER + "/" + userId + "headimgURL" + ".jpg");
					url = allMessage.get("user").get("headimgurlnet").toString();
					// Holding the list's monitor for the whole transfer serialises avatar
					// downloads; a second thread for the same user waits here and, if the first
					// succeeded, takes the file-exists branch.
					synchronized (downloadHeaderThreadList) {
						if(!file.exists()){
							// A watchdog starts on each attempt; after 60 s it clears isRunning,
							// which stops an unfinished copy and gets the partial file deleted.
							new TimeOutHeadThread(this).start();
							if( !downloadHeaderThreadList.contains(url) ){
								downloadHeaderThreadList.add(url);
							}
							
							HttpGet httpRequest = new HttpGet(url);
							BasicHttpParams httpParams = new BasicHttpParams();
							// Connection and read timeouts of 10000 ms each apply only to this
							// avatar client.
							HttpConnectionParams.setConnectionTimeout(httpParams, ICAST_WEIXINPUSH_REQUEST_TIMEOUT);
							HttpConnectionParams.setSoTimeout(httpParams, ICAST_WEIXINPUSH_SO_TIMEOUT);
							HttpClient httpclient = new DefaultHttpClient(httpParams);
							try {  
								
								HttpResponse httpResponse = httpclient.execute(httpRequest);
								if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
									HttpEntity httpEntity = httpResponse.getEntity();
									InputStream is = httpEntity.getContent();  
									BufferedInputStream bufis = null;  //提高读写的速度
									BufferedOutputStream bufos = null;//提高读写的速度
									FileOutputStream out = null;
									// 128 KiB copy buffer.
									byte[] buf = new byte[131072];
									int size = 0;
									try {
										file.createNewFile();//创建 文件
										out = new FileOutputStream(file);
										bufis = new BufferedInputStream(is);
										bufos = new BufferedOutputStream(out);
										// isRunning is checked before each read and after each
										// write so the watchdog can stop the copy mid-stream.
										while (isRunning && (size = bufis.read(buf)) != -1) {
											bufos.write(buf, 0, size); 
											if(!isRunning){
												//删除没有下载完成的头像
												file.delete();
												break;
											}
										}  
										out.flush();  
										bufis.close();  
										bufos.close();
									} catch (IOException e) {  
										e.printStackTrace();  
										isRunning = false;
									} finally {
										closeStreams(out, is);
									}
									
									// The URL is removed whether the transfer finished or not.
									if(downloadHeaderThreadList.contains(url)){
										downloadHeaderThreadList.remove(url);
									}
									// A copy stopped by the watchdog or ended by an IOException
									// leaves isRunning false, and the partial file is deleted.
									if(!isRunning){
										//删除没有下载完成的头像
										file.delete();
									}
									// Only a file still present updates the user row and the map's
									// headimgurl; otherwise the message goes on with the remote
									// URL.
									if (file != null && file.exists()) {
										pushMessageManagerUtil.updatePushUserById(userId, "headimgurl", file.getAbsoluteFile().toString());
										allMessage.get("user").put("headimgurl", file.getAbsoluteFile().toString());
									}
									Message tempMessage = Message.obtain();
									tempMessage.obj = allMessage;
									tempMessage.what = HANDLER_SHOW_DIALOG_AND_HTML;
									icastMsgManagerHandler.sendMessage(tempMessage);
									LogUtil.debug(SipUtil.class.getSimpleName(), "头像下载完成");
									isRunning = false;
									// Wakes any thread waiting on the list's monitor, which is
									// held here as notifyAll requires.
									downloadHeaderThreadList.notifyAll();
								} else {
									// A non-OK status does not retry; the message goes on without
									// a new avatar.
									LogUtil.debug(SipUtil.class.getSimpleName(), "头像下载失败");
									Message timeout = Message.obtain();
									timeout.obj = allMessage;
									timeout.what = HANDLER_SHOW_DIALOG_AND_HTML;
									icastMsgManagerHandler.sendMessage(timeout);
									isRunning = false;
								}
								// Any completed request, OK or not, ends the thread here; only
								// exceptions lead to another attempt.
								return;
								
							} catch(Exception e){
								e.printStackTrace();
								// The fallback post happens only on the last attempt; earlier
								// exceptions fall through to the next iteration after the finally
								// block shuts the client.
								if(i == 2){
									Message exception = Message.obtain();
									exception.obj = allMessage;
									exception.what = HANDLER_SHOW_DIALOG_AND_HTML;
									LogUtil.debug(SipUtil.class.getSimpleName(), "头像下载失败");
									icastMsgManagerHandler.sendMessage(exception);
									isRunning = false;
								}
							} finally {
								httpclient.getConnectionManager().shutdown();
							}
						} else {
							// The file already exists, typically written by a thread that held the
							// lock earlier, so this message goes on with that file.
							LogUtil.debug(SipUtil.class.getSimpleName(), "已经有头像正在下载");
							Message waitMessage = Message.obtain();
							waitMessage.obj = allMessage;
							waitMessage.what = HANDLER_SHOW_DIALOG_AND_HTML;
							icastMsgManagerHandler.sendMessage(waitMessage);
							isRunning = false;
							return;
						}
					}
				} else {
					Utils.delay(ICAST_WEIXINPUSH_CHECKED_NET);
				}
			}
		}
	}
	
	/**
	 * 从网络返回来的文件，下载保存到本地，这个方法比较适合读取较小、较重要的资料。
	 * 接收一个文件流，存储路径，和文件名称，成功返回文件路径，失败返回空字符串
	 * @param i
	 * @param is
	 * @param fileName :文件的自定义名称
	 * @param filefloder: 文件的存储文件夹
	 * @param fileType：文件的格式
	 * @param length：文件的大小
	 */
	private String icastSaveFile(int i , InputStream is , String fileName, String filefloder , String fileType , long length){
		String filePath = "";
		if( is == null ) {
			filePath = "";
		} else {
			try {
				File filePathTemp = new File(filefloder);
				if (!filePathTemp.exists()) {
					filePathTemp.mkdirs();
				}
			} catch (Exception e){
				return filePath;
			}
			// The path is folder + fileName + "." + extension, so the folder must end with a
			// separator; both callers supply a trailing "/". Example: ".../photos/", "m1PicUrl"
			// and "jpg" give .../photos/m1PicUrl.jpg.
			File f = new File(filefloder + fileName + "." + fileType.trim());  
			// Rejects a name that resolves outside the target folder, such as a message id
			// containing "../".
			if( !isInsideFolder(f, new File(filefloder)) ){
				return filePath;
			}
			BufferedInputStream bufis = null;  //提高读写的速度
			BufferedOutputStream bufos = null;//提高读写的速度
			FileOutputStream out = null; 
			byte[] buf = new byte[131072];
			int size = 0; 
			int count = 0;
			try {
				// An existing file is deleted here and recreated by the FileOutputStream below, so
				// each download overwrites the previous copy.
				if( !f.exists() ){//判断文件是否存在，如果存在就删除重新下载一遍
					f.createNewFile();
				} else {
					f.delete();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				f.delete();
			}
			try {
				out = new FileOutputStream(f);//创建 文件 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				f.delete();
			}  
			try {  
				bufis = new BufferedInputStream(is);
				bufos = new BufferedOutputStream(out);
				// count tracks the bytes written for the length check.
				while ((size = bufis.read(buf)) != -1) {  
					bufos.write(buf, 0, size); 
					count += size;
				}  
				out.flush();  
				bufis.close();  
				bufos.close();
				// The byte count must equal the Content-Length value; otherwise the file is
				// deleted and the attempt counts as failed.
				if(length != count){
					f.delete();
					filePath = "";
					return filePath;
				}
			} catch (IOException e) {  
				e.printStackTrace();  
				f.delete();
			} finally {
				closeStreams(out, is);
			}
			// A zero-length file also counts as failure.
			if (f.exists() && f.length() != 0) {
				filePath = f.getPath();
			} else {
				filePath = "";
			}  
		}
		return filePath;
	}
	
	/**
	 * 讲需要持久化的所有数据放到一个bundle里面
	 * @param data
	 * @return
	 */
	private Bundle getBundleToAllMessage(HashMap<String, HashMap<String,Object>> data){
		Bundle b;
		if( data == null ){
			b = null;
		} else {
			Bundle messageBundle = new Bundle();
			// Both sub-maps must exist; every value is stored through toString, so a JSONObject
			// becomes JSON text and numbers become strings.
			Set<String> keySet = data.get("msg").keySet();
			Iterator<String> iter = keySet.iterator();
			while(iter.hasNext()){
				String key = iter.next();
				messageBundle.putString(key, data.get("msg").get(key).toString());
			}
			
			Bundle userBundle = new Bundle();
			Set<String> keySet1 = data.get("user").keySet();
			Iterator<String> iter2 = keySet1.iterator();
			while(iter2.hasNext()){
				String key = iter2.next();
				userBundle.putString(key, data.get("user").get(key).toString());
			}
			b = new Bundle();
			b.putBundle("user", userBundle);
			b.putBundle("msg", messageBundle);
		}
		return b;
	}
	
	
	/**
	 * Rebuilds the two-level map from a Bundle made by getBundleToAllMessage, with every value
	 * coming back as a String; the "msg" and "user" bundles must be present.
	 */
	private HashMap<String, HashMap<String,Object>> getAllMessageToBundle(Bundle bundle){
		HashMap<String, HashMap<String,Object>> map;
		if(bundle == null){
			map = null;
		} else {
			map = new HashMap<String, HashMap<String,Object>>();
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			Bundle msgBundle = bundle.getBundle("msg");
			Bundle userBundle = bundle.getBundle("user");
			Set<String> keySet1 = msgBundle.keySet();
			Iterator<String> iter1 = keySet1.iterator();
			while( iter1.hasNext() ){
				String key = iter1.next();
				map1.put(key, msgBundle.getString(key));
			}
			Set<String> keySet2 = userBundle.keySet();
			Iterator<String> iter2 = keySet2.iterator();
			while( iter2.hasNext() ){
				String key = iter2.next();
				map2.put(key, userBundle.getString(key));
			}
			map.put("user", map2);
			map.put("msg", map1);
		}
		return map;
	}
	
	/**
	 * Reads the headers once. Content-Type picks the extension by substring in order "amr",
	 * "jpeg", "speex", with anything else becoming "jpg"; without that header the suffix stays
	 * empty. A Content-Length that does not parse as a long throws to the caller's retry handling.
	 */
	private Map<String, Object> getDownloadParams(HttpResponse httpResponse){
		Map<String, Object> map = new HashMap<String, Object>();
		String suffix = "";
		long length = 0;
		for(int j = 0; j < httpResponse.getAllHeaders().length; j++){
			Header header = httpResponse.getAllHeaders()[j];
			if( header.getName().equalsIgnoreCase("Content-Type")){
				if( header.getValue().contains("amr")){
					suffix = "amr";
				} else if( header.getValue().contains("jpeg")){
					suffix = "jpg";
				} else if( header.getValue().contains("speex")){
					suffix = "speex";
				} else {
					suffix = "jpg";
				}
			} else if(header.getName().equalsIgnoreCase("Content-Length")){
				length = Long.parseLong( header.getValue() );
			}
		}
		map.put("suffix", suffix);
		map.put("length", length);
		return map;
	}
	
	
	/**
	 * 保存以后根据返回来的Info修改字段
	 * @param allMessageData
	 * @param filePath
	 * @return
	 */
	private HashMap<String, HashMap<String,Object>> afterDownloadMsginfo( HashMap<String, HashMap<String,Object>> allMessageData, String filePath ){
		String msgInfo = allMessageData.get("msg").get("msgInfo").toString();
		String msgType = allMessageData.get("msg").get("msgType").toString();
		JSONObject jsonObject = null;
		try{
			jsonObject = new JSONObject(msgInfo);
			// Image: MediaId becomes the absolute local path. Video: the old ThumbMediaId moves to
			// ThumbMediaIdtemp and ThumbMediaId becomes the local path, e.g.
			// {"MediaId":"a","ThumbMediaId":"b"} saved to /x/m1ThumbMediaId.jpg gives ThumbMediaId
			// "/x/m1ThumbMediaId.jpg" and ThumbMediaIdtemp "b".
			if( "image".equals(msgType) ){
				File  pic =  new File(filePath);
				jsonObject.put("MediaId", pic.getAbsolutePath().toString());
			} else if( "video".equals(msgType) ){
				File  pic =  new File(filePath);
				jsonObject.put("ThumbMediaIdtemp", jsonObject.get("ThumbMediaId")); 
				jsonObject.put("ThumbMediaId", pic.getAbsolutePath()+"");
			}
		}catch (JSONException e) {  
			e.printStackTrace();  
		}
		// Stores the JSONObject itself rather than its text; getBundleToAllMessage turns it back
		// into text.
		allMessageData.get("msg").put("msgInfo", jsonObject);
		return allMessageData;
	}

	
	/**
	 * 释放数据库资源
	 */
	public void closeDatabase(){
		// Cancels the popup timer before dismissing, so its onFinish does not broadcast
		// afterwards, then closes the database helper.
		if(dialog != null){
			if(dialog.timer != null) {
				dialog.timer.cancel();
			}
			dialog.dismiss();
			dialog = null;
		}
		if(pushMessageManagerUtil != null){
			pushMessageManagerUtil.closeDatabase();
		}
	}
	
	public void iCastUpdateMessageReadById(String msgId){
		// Null or empty ids are ignored; getAllNotReadMessage filters on this "true"/"false" text.
		if(msgId != null && !"".equals(msgId)){
			pushMessageManagerUtil.updatePushMessageById(msgId, "isRead", "true");
		}
	}
	
	/**
	 * 删除数据库
	 * @return
	 */
	public boolean clearDatabases(){
		return pushMessageManagerUtil.deleteDatebases();
	}
	
	public String iCastPushGetAllMessageProcessing(WebViewContainer.IGetAllMessageCallBack getAllMessageCallBack){
		// Builds {"msg":[...],"s":"T","c":count} for every unexpired message. Each item holds the
		// message fields, msgInfo parsed as a JSON object, and the sender's profile when a user
		// with that id is stored. The callback, when given, receives the same string that is
		// returned; a JSONException in any item replaces the whole result with
		// Utils.returnJsonException.
		StringBuffer sb;
		// getAllMessage also deletes expired messages and their files, so building this list
		// changes the database.
		List<PushMessageBean> msgList = getAllMessage();
		List<PushUserBean> userList = pushMessageManagerUtil.queryPushUserAll();
		JSONArray smitJsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		String msgIdTemp = "";
		String createTimeTemp = "";
		String dataTemp = "";
		String deadlineTemp = "";
		String fromUiTemp = "";
		String isReadTemp = "";
		String mimeTemp = "";
		String msgTypeTemp = "";
		String msgInfoTemp = "";
		String userIdTemp = "";
		
		String cityTemp = "";
		String countryTemp = "";
		String headimgurlTemp = "";
		String nicknameTemp = "";
		String provinceTemp = "";
		String sexTemp = "";
		
		for( int i = 0; i < msgList.size(); i++ ){ 
			JSONObject jsonItem = new JSONObject();
			try {
				msgIdTemp = msgList.get(i).getMsgId();
				createTimeTemp = msgList.get(i).getCreateTime();
				dataTemp = msgList.get(i).getData();
				deadlineTemp = msgList.get(i).getDeadline();
				fromUiTemp = msgList.get(i).getFromUi();
				isReadTemp = msgList.get(i).getIsRead();
				mimeTemp = msgList.get(i).getMime();
				msgTypeTemp = msgList.get(i).getMsgType();
				msgInfoTemp = msgList.get(i).getMsgInfo();
				userIdTemp = msgList.get(i).getUserId();
				
				jsonItem.put("msgId", msgIdTemp);
				jsonItem.put("createTime", createTimeTemp);
				jsonItem.put("data", dataTemp);
				jsonItem.put("deadline", deadlineTemp);
				jsonItem.put("fromUi", fromUiTemp);
				jsonItem.put("isRead", isReadTemp);
				jsonItem.put("mime", mimeTemp);
				jsonItem.put("msgType", msgTypeTemp);
				jsonItem.put("msgInfo", new JSONObject(msgInfoTemp));
				// index starts at userList.size() as a not-found marker; profile fields, userId
				// included, are added only when a match lowers it.
				int index = userList.size();
				for (int j = 0; j < userList.size(); j++) {
					if(userIdTemp.equals(userList.get(j).getUserId())){
						index = j;
						break;
					}
				}
				if(userList.size() > index){
					PushUserBean pushUserBean = userList.get(index);
					
					cityTemp = pushUserBean.getCity();
					countryTemp = pushUserBean.getCountry();
					headimgurlTemp = pushUserBean.getHeadimgurl();
					nicknameTemp = pushUserBean.getNickname();
					provinceTemp = pushUserBean.getProvince();
					sexTemp = pushUserBean.getSex();
					jsonItem.put("city", cityTemp);
					jsonItem.put("country", countryTemp);
					jsonItem.put("headimgurl", headimgurlTemp);
					jsonItem.put("nickname", nicknameTemp);
					jsonItem.put("province", provinceTemp);
					jsonItem.put("sex", sexTemp);
					jsonItem.put("userId", userIdTemp);
				}
				smitJsonArray.put(jsonItem);
			} catch (JSONException e) {
				String errorStr = "获取数据异常";
				if (getAllMessageCallBack != null) {
					getAllMessageCallBack.setAllMessage(Utils.returnJsonException(errorStr));
				}
				return Utils.returnJsonException(errorStr);
			}
		}
		try {
			jsonObject.put("msg", smitJsonArray);
			jsonObject.put("s", "T");
			jsonObject.put("c", smitJsonArray.length());
		} catch (JSONException e) {
			String errorStr = "构造json字符串异常";
			if (getAllMessageCallBack != null) {
				getAllMessageCallBack.setAllMessage(Utils.returnJsonException(errorStr));
			}
			return Utils.returnJsonException(errorStr);
		}
		sb = new StringBuffer();
		sb.append(jsonObject);
		if(getAllMessageCallBack != null){
			getAllMessageCallBack.setAllMessage(sb.toString());
		}
		return sb.toString();
	}
	
	public List<PushMessageBean> getAllNotReadMessage(){
		// Goes through getAllMessage, so expired messages are purged first; isRead is compared as
		// the string "false".
		List<PushMessageBean> msgList = getAllMessage();
		List<PushMessageBean> allNotRead = new ArrayList<PushMessageBean>();
		for(int i = 0; i < msgList.size(); i++){
			if(msgList.get(i).getIsRead().equals("false")){
				allNotRead.add(msgList.get(i));
			}
		}
		return allNotRead;
	}
	
	/**
	 * 查询数据库里的消息，最多取count条，并拼成JSON数据
	 * @param getAllMessageCallBack :获取数据的回调函数，完成以后，返回值也是JSON数据。
	 * @param count :需要读取的消息的条数
	 * @return 
	 */
	public String iCastPushGetAllMessageProcessing(WebViewContainer.IGetAllMessageCallBack getAllMessageCallBack, int count){
		StringBuffer sb;
		// Same output as the one-argument version, limited to the first count messages in database
		// order. count is kept in readMsgCount so later timer and key broadcasts use the same
		// limit; 0 or less there means all messages. Example: 12 stored messages and count 5 give
		// c = 5.
		readMsgCount = count;
		List<PushMessageBean> msgList = getAllMessage();
		List<PushUserBean> userList = pushMessageManagerUtil.queryPushUserAll();
		JSONArray smitJsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		String msgIdTemp = "";
		String createTimeTemp = "";
		String dataTemp = "";
		String deadlineTemp = "";
		String fromUiTemp = "";
		String isReadTemp = "";
		String mimeTemp = "";
		String msgTypeTemp = "";
		String msgInfoTemp = "";
		String userIdTemp = "";
		
		String cityTemp = "";
		String countryTemp = "";
		String headimgurlTemp = "";
		String nicknameTemp = "";
		String provinceTemp = "";
		String sexTemp = "";
		int limit = 0;
		// limit = min(size, count); a count of 0 or less gives an empty array.
		if (msgList.size() < count) {
			limit = msgList.size();
		} else {
			limit = count;
		}
		for( int i = 0; i < limit; i++ ){ 
			JSONObject jsonItem = new JSONObject();
			try {
				msgIdTemp = msgList.get(i).getMsgId();
				createTimeTemp = msgList.get(i).getCreateTime();
				dataTemp = msgList.get(i).getData();
				deadlineTemp = msgList.get(i).getDeadline();
				fromUiTemp = msgList.get(i).getFromUi();
				isReadTemp = msgList.get(i).getIsRead();
				mimeTemp = msgList.get(i).getMime();
				msgTypeTemp = msgList.get(i).getMsgType();
				msgInfoTemp = msgList.get(i).getMsgInfo();
				userIdTemp = msgList.get(i).getUserId();
				
				jsonItem.put("msgId", msgIdTemp);
				jsonItem.put("createTime", createTimeTemp);
				jsonItem.put("data", dataTemp);
				jsonItem.put("deadline", deadlineTemp);
				jsonItem.put("fromUi", fromUiTemp);
				jsonItem.put("isRead", isReadTemp);
				jsonItem.put("mime", mimeTemp);
				jsonItem.put("msgType", msgTypeTemp);
				jsonItem.put("msgInfo", new JSONObject(msgInfoTemp));
				int index = userList.size();
				for (int j = 0; j < userList.size(); j++) {
					if(userIdTemp.equals(userList.get(j).getUserId())){
						index = j;
						break;
					}
				}
				if(userList.size() > index){
					PushUserBean pushUserBean = userList.get(index);
					
					cityTemp = pushUserBean.getCity();
					countryTemp = pushUserBean.getCountry();
					headimgurlTemp = pushUserBean.getHeadimgurl();
					nicknameTemp = pushUserBean.getNickname();
					provinceTemp = pushUserBean.getProvince();
					sexTemp = pushUserBean.getSex();
					jsonItem.put("city", cityTemp);
					jsonItem.put("country", countryTemp);
					jsonItem.put("headimgurl", headimgurlTemp);
					jsonItem.put("nickname", nicknameTemp);
					jsonItem.put("province", provinceTemp);
					jsonItem.put("sex", sexTemp);
					jsonItem.put("userId", userIdTemp);
				}
				smitJsonArray.put(jsonItem);
			} catch (JSONException e) {
				String errorStr = "获取数据异常";
				if (getAllMessageCallBack != null) {
					getAllMessageCallBack.setAllMessage(Utils.returnJsonException(errorStr));
				}
				return Utils.returnJsonException(errorStr);
			}
		}
		try {
			jsonObject.put("msg", smitJsonArray);
			jsonObject.put("s", "T");
			jsonObject.put("c", smitJsonArray.length());
		} catch (JSONException e) {
			String errorStr = "构造json字符串异常";
			if (getAllMessageCallBack != null) {
				getAllMessageCallBack.setAllMessage(Utils.returnJsonException(errorStr));
			}
			return Utils.returnJsonException(errorStr);
		}
		sb = new StringBuffer();
		sb.append(jsonObject);
		if(getAllMessageCallBack != null){
			getAllMessageCallBack.setAllMessage(sb.toString());
		}
		return sb.toString();
	}
	
	/**
	 * 查询数据库里所有的消息，并从数据库删除过期的消息
	 * 若过期的消息类型是图片或视频，同时删除已经拉取到本地的图片。
	 */
	private List<PushMessageBean> getAllMessage(){
		// Removes messages whose deadline, read as epoch milliseconds, is at or before now, and
		// any whose deadline fails to parse; image and video messages also lose their downloaded
		// file. The rest are returned in their original order. Example: deadline "1000" is long
		// past and removed.
		List<PushMessageBean> lists = pushMessageManagerUtil.queryPushMessageAll();
		List<Integer> deleteList = new ArrayList<Integer>();
		long deadline = 0;
		String msgType = "";
		String msgId = "";
		for(int i=0; i< lists.size(); i++){
			try {
				deadline = Long.parseLong( lists.get(i).getDeadline());
				msgType = lists.get(i).getMsgType();
				if(System.currentTimeMillis()>=deadline ){
					deleteList.add(i);
				}	
			} catch (Exception e) {
				deleteList.add(i);
			}
		}
		for( int i=0; i< deleteList.size(); i++){
			// deleteList holds indexes into lists, gathered before any removal, so they stay valid
			// while rows are deleted.
			PushMessageBean deadMessage = lists.get(deleteList.get(i));
			msgId  = deadMessage.getMsgId();
			msgType = deadMessage.getMsgType();
			if( "image".equals(msgType) || "video".equals(msgType)){
				deleteDeadlinePicPath(msgId);
			}
			pushMessageManagerUtil.removePushMessageById(msgId);
		}
		List<PushMessageBean> validList = new ArrayList<PushMessageBean>();
		for(int i=0; i< lists.size(); i++){
			// contains takes the boxed index, so this is a value match, not removal by position.
			if(!deleteList.contains(i)){
				validList.add(lists.get(i));
			}
		}
		return validList;
	}
	
	/**
	 * 根据ID删除picpath下失效的图片
	 * @param msgId
	 */
	private boolean deleteDeadlinePicPath(String msgId){
		// Reads msgInfo as rewritten after download: for video the ThumbMediaId path is deleted,
		// for image the MediaId path. Returns false only on invalid JSON or an error building the
		// File; a missing message or empty path still returns true.
		PushMessageBean pushMessageBean = pushMessageManagerUtil.queryPushMessageById(msgId);
		String filePath = "";
		boolean boo = false;
		if( pushMessageBean != null){
			String msgInfo = pushMessageBean.getMsgInfo();
			try {
				JSONObject jsonObject = new JSONObject(msgInfo);
				if( jsonObject != null ){
					if(!jsonObject.isNull("MediaId") && !jsonObject.isNull("ThumbMediaId")){
						filePath = jsonObject.getString("ThumbMediaId");
					}else if(!jsonObject.isNull("PicUrl")){
						filePath = jsonObject.getString("MediaId");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return boo;
			}
		}
		if( filePath != null && !"".equals(filePath)){
			try {
				File file = new File(filePath);
				if( file.exists() ){
					file.delete();
				}
			} catch (Exception e) {
				return boo;
			}
		}
		return true;
	}
	
	/**
	 * 从本地获取相应路径的图片
	 * @param floder
	 * @param boo 是否同时加入数据库里的头像地址
	 * @return
	 */
	public ArrayList<String> getPicDataForLocalPath(String floder, boolean boo){
		ArrayList<String> allPicPathTemp;
		// Lists a folder's entries as full paths, optionally adding every stored user's
		// headimgurl, then reverses the list. Exactly "SD" means external-storage-root/SD/ when
		// mounted and an empty path otherwise; other values are joined as given, so they need a
		// trailing separator.
		if( floder == null ){
			allPicPathTemp = new ArrayList<String>();
		} else {
			if( ICAST_FILE_FOLDER_SD.equals( floder )){
				try{
					if(Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {//判断sd卡是否存在
						floder =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + floder + File.separator;
					} else {
						floder = "";
					}
				} catch( Exception e ){
					floder = "";
				}
			}
			
			allPicPathTemp = new ArrayList<String>();
			String[] allPicPath;
			try {
				File file = new File(floder);
				allPicPath = file.list();
			} catch (Exception e) {
				// A folder that cannot be listed yields null from File.list and contributes
				// nothing.
				allPicPath = new String[0];
			}
			//插入本地路径
			if(allPicPath != null && allPicPath.length > 0 ){
				for (int i = 0; i < allPicPath.length; i++) {
					allPicPathTemp.add(floder + allPicPath[i]);
				}
			}
			
			if( boo){
				//从数据库收集来的头像地址
				List<PushUserBean> headerTemp;
				try {
					headerTemp = pushMessageManagerUtil.queryPushUserAll();
				} catch (Exception e) {
					// A database error discards the folder entries as well and returns an empty
					// list.
					allPicPathTemp = new ArrayList<String>();
					return allPicPathTemp;
				}
				//插入数据库头像地址
				for(int i = 0; i < headerTemp.size(); i++ ){
					allPicPathTemp.add(headerTemp.get(i).getHeadimgurl());
				}
				//去掉重复的地址
				HashSet<String> hashSet = new HashSet<String>(allPicPathTemp);
				allPicPathTemp.clear();
				allPicPathTemp.addAll(hashSet);
			}
			Collections.reverse(allPicPathTemp);   
		}
		return allPicPathTemp;
	}
	
	/**
	 * 从本地删除相应的图片
	 * @param picPath
	 * @return
	 */
	public boolean deletePicToLocalPath(String picPath){
		File file;
		boolean boo = false;
		// Returns true only when the path existed and is gone after delete; null, empty or missing
		// paths give false.
		if(picPath != null && !"".equals(picPath)){
			try {
				file = new File(picPath);
			} catch (Exception e) {
				return boo;
			}
			if( file != null && file.exists()){
				file.delete();
				File dele = new File(picPath);
				if(!dele.exists()){
					boo = true;
				}
			}
		}
		return boo;
	}
	
	 /**
	 * 头像下载超时处理
	 *
	 */
	class TimeOutHeadThread extends Thread {
		/**
		 * Watchdog for one DownloadHeaderThread: after ICAST_WEIXINPUSH_DOWNLOADED_HEAD_IMEOUT
		 * (60000 ms) it clears that thread's isRunning flag, which stops an unfinished copy and
		 * gets the partial avatar deleted.
		 */
		private DownloadHeaderThread downloadHeaderThread = null;
		
		public TimeOutHeadThread(DownloadHeaderThread downloadHeaderThread){
			this.downloadHeaderThread = downloadHeaderThread;
		}
		
	    @Override
	    public void run() {
	        super.run();
	        Utils.delay(ICAST_WEIXINPUSH_DOWNLOADED_HEAD_IMEOUT);
	        if(downloadHeaderThread.isRunning){
	        	downloadHeaderThread.isRunning = false;
	        }
	        downloadHeaderThread = null;
	    }
	}
	
	 /**
	 * 下载超时处理
	 *
	 */
	class TimeOutThread extends Thread {

	    /**
	     * Waits ICAST_WEIXINPUSH_DOWNLOADED_IMEOUT (3000 ms) and then posts
	     * Utils.DOWNLOAD_PROCECING_CATON with the message map to the handler.
	     */
	    private boolean isRunning = true;
	    private String threadID = "";
	    private HashMap<String, HashMap<String,Object>> allMessage;
	    
	    public TimeOutThread( HashMap<String, HashMap<String,Object>> allMessage , String threadID){
	    	this.allMessage = allMessage;
	    	this.threadID = threadID;
	    }
	    
	    @Override
	    public void run() {
	        super.run();
	        isRunning = true;
	        Utils.delay(ICAST_WEIXINPUSH_DOWNLOADED_IMEOUT);
	        for (int i = 0; i < downloadThreadList.size(); i++) {
				if( downloadThreadList.get(i).equals(threadID)){
					break;
				}
			}
	        Message msg = Message.obtain();
	        msg.what = Utils.DOWNLOAD_PROCECING_CATON;
	        msg.obj = allMessage;
	    	icastMsgManagerHandler.sendMessage(msg);
	    }
	}
	
	
	
	/**
	 * 需要识别图片放在哪个文件下，并且将除头像之外的图片都放到picpath文件下，并且对于视频来说，生成缩略图到本地
	 * @param allMessageData
	 * @param filefloder 当为需要用户区分文件格式的类型存入指定文件夹下，null:字段不存在
	 * @param isDownload 公众号是否有下载权限
	 * @param isHeader	是否头像
	 */
	class CopyDataFileToDataThread extends Thread{
		/**
		 * When isDownload is true, copies the default picture into folder as msgId + "PicUrl.jpg"
		 * for images or msgId + "ThumbMediaId.jpg" for videos; then inserts the message and user
		 * and, on a new insert, posts HANDLER_ICAST_MESSAGE_PARSE_SUCCESS. folder must end with a
		 * separator.
		 */
		private HashMap<String, HashMap<String,Object>> allMessageData;
		private String folder ;
		private String msgType;
		private String msgId;
		private boolean isDownload;
		boolean isRunning = true;
		public CopyDataFileToDataThread( HashMap<String, HashMap<String,Object>> allMessageData , String folder,boolean isDownload,boolean isHeader){
			//把数据拷贝到HTML可以访问的内存中
			this.folder = folder;
			this.isDownload = isDownload;
			this.allMessageData = allMessageData;
		}
		
		public void stopThread(){
			isRunning = false;
		}
		
		public boolean getThreadState(){
			return isRunning;
		}
		
		public void run(){
			msgId = allMessageData.get("msg").get("msgId").toString();
			msgType = allMessageData.get("msg").get("msgType").toString();
			// The default image comes from the engine folder when it exists, otherwise from the
			// asset copy folder.
			File iCastHtmlEngine = new File(context.getFilesDir() + "/" + "iCastHtmlEngine" + "/" );
			if(isDownload){//公众号有下载权限
				try {
					File tempFile = new File(folder);
					if (!tempFile.exists()) {
						tempFile.mkdirs();
					}
					if(msgType.equals("image")){
						msgType = "PicUrl";
					}else if(msgType.equals("video")){
						msgType = "ThumbMediaId";
					}
					File destDirectory = new File(folder + msgId + msgType + ".jpg");
					if (!iCastHtmlEngine.exists()){//引擎目录不存在就拷贝asset的默认图片
						File src  = new File(context.getFilesDir() + "/" + "iCastHtmlEngineAsset" + "/" + "push" + "/" + "image" + "/" + ICAST_WEIXINPUSH_DEFAULT_FILENAME);
						myFileHelper.copyFileTo(src, destDirectory);
					}else{//引擎目录存在就拷贝其中的默认图片
						File src  = new File(context.getFilesDir() + "/" + "iCastHtmlEngine" + "/" + "push" + "/" + "image" + "/" + ICAST_WEIXINPUSH_DEFAULT_FILENAME);
						myFileHelper.copyFileTo(src, destDirectory);
					}
				} catch (Exception e){
					
				}
			}
			PushMessageBean pushMessageBean = getMessageBeanFromMap(allMessageData.get("msg"));
			PushUserBean pushUserBean = getUserBeanFromMap( allMessageData.get("user") );
			boolean boo = insertMessage(pushMessageBean, pushUserBean);
			if(boo){
				Message msg = Message.obtain();
				msg.obj = allMessageData;
				msg.what = HANDLER_ICAST_MESSAGE_PARSE_SUCCESS;
				icastMsgManagerHandler.sendMessage(msg);
			}
			isRunning = false;
		}
	}
	
	public class TimeCount extends CountDownTimer {
		/**
		 * Popup countdown with 1 s ticks where only onFinish acts: it broadcasts the refreshed
		 * list and dismisses the current dialog, so it must be cancelled before dialog is cleared,
		 * as closeDatabase does.
		 */
		public TimeCount(long millisInFuture) {
			super(millisInFuture, 1000);// 构造CountDownTimer对象
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			String allMessageJson = "";
			Intent intent = new Intent("smit.intent.action.NEW_MSG");
			// readMsgCount of 0 or less selects the unlimited listing.
			if( readMsgCount <= 0 ){
				allMessageJson = iCastPushGetAllMessageProcessing(null);
			} else {
				allMessageJson = iCastPushGetAllMessageProcessing(null,readMsgCount);
			}
			intent.putExtra("allMessageJson", allMessageJson);
			context.sendBroadcast(intent);
			dialog.dismiss();
		}
	}
	
	
	/**
	 * Popup with avatar, nickname and a short content line, scaled from a 1920x1080 design. Enter
	 * or the centre key marks the message read and broadcasts its details; Back broadcasts only
	 * the refreshed list. Both cancel the timer.
	 */
	private class MessageNewAlterDialog extends Dialog{
	
		
		private Context context;

		private TextView name;
		private TextView content;
		private RoundImageView imageView;
		private HashMap<String, HashMap<String,Object>> allMessage;
		public long dialogShowTime = 0;
		private int nicknameLen = 0;
		private int contentLen = 0;
		public TimeCount timer;
		
		public MessageNewAlterDialog(Context context, TimeCount timer, HashMap<String, HashMap<String,Object>> allMessage) {
			super( context, R.style.PushMessageNewAlterDialog);
			this.context = context;
			this.timer = timer;
			this.allMessage = allMessage;
			// dialogShowTime is reset again in setContent; getTimerSurplusTime measures from it.
			this.dialogShowTime = System.currentTimeMillis();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.push_alter_message_dialog); // 通知Dialog按照我们自定义的布局弹出
			imageView = (RoundImageView)findViewById(R.id.push_alter_message_dialog_photo);
			LinearLayout linear_photo = (LinearLayout)findViewById(R.id.push_alter_message_dialog);
			LinearLayout linear_content = (LinearLayout)findViewById(R.id.push_alter_message_dialog_all);
			
			
			name = (TextView)findViewById(R.id.push_alter_message_dialog_name);
			content = (TextView)findViewById(R.id.push_alter_message_dialog_content);
			
			android.widget.LinearLayout.LayoutParams llp = (android.widget.LinearLayout.LayoutParams)imageView.getLayoutParams();
			android.widget.LinearLayout.LayoutParams llp1 = (android.widget.LinearLayout.LayoutParams) linear_photo.getLayoutParams();
			android.widget.LinearLayout.LayoutParams llp2 = (android.widget.LinearLayout.LayoutParams) linear_content.getLayoutParams();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// Text width budget of 272 px at 1920 wide, e.g. 181 px at 1280; setContent shortens
			// text wider than 80% of it.
			nicknameLen = screenWidth * 272 /1920;
			contentLen = screenWidth * 272 /1920;
			llp.height = screenHeight * 100/1080;
			llp.width = screenWidth * 100/1920;
			//按1920x1080的基准缩放
			llp1.height = llp1.height * screenHeight /1080;
			// Scales the layout's own sizes and margins, e.g. a 300 px width at 1920 becomes 200
			// px at 1280.
			llp1.width = llp1.width * screenWidth /1920;
			llp1.leftMargin = llp1.leftMargin * screenWidth /1920;
			llp1.topMargin = llp1.topMargin * screenHeight /1080;
			llp1.bottomMargin = llp1.bottomMargin * screenHeight /1080;
			linear_photo.setLayoutParams(llp1);
		
			llp2.height = llp2.height * screenHeight /1080;
			llp2.width = llp2.width * screenWidth /1920;
			llp2.rightMargin = llp2.rightMargin * screenWidth /1920;
			llp2.topMargin = llp2.topMargin * screenHeight /1080;
			llp2.bottomMargin = llp2.bottomMargin * screenHeight /1080;
			linear_content.setLayoutParams(llp2);
			
			imageView.setLayoutParams(llp);
			// Text sizes in pixels, 48 and 38 at 1080 high, e.g. 32 and 25 at 720 high.
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 48 / 1080);
			content.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * 38 / 1080);
			// setMsgType runs once at creation; later content swaps through setContent do not
			// reclassify links.
			allMessage = setMsgType(allMessage);
			setContent(allMessage);

		}
		
		private HashMap<String, HashMap<String,Object>> setMsgType( HashMap<String, HashMap<String,Object>> allMessageTemp ) {
			String msgType = allMessageTemp.get("msg").get("msgType").toString();
			String msgInfo = allMessageTemp.get("msg").get("msgInfo").toString();
			try{
				JSONObject jsonObject = new JSONObject(msgInfo);
				String content = jsonObject.getString("content").replaceAll("\\/", "/");
				if(msgType.equals("text")){
					if(content.length() >= 7){
						if(content.substring(0, 7).equalsIgnoreCase("http://") || content.substring(0, 8).equalsIgnoreCase("https://")){
							msgType = "link";
							allMessageTemp.get("msg").put("msgType", msgType);
						}
					}
				}
			} catch(Exception e){
				return allMessageTemp;
			}
			return allMessageTemp;
		}
		
		/**
		 * Collects the fields broadcast when the user opens the popup. content is the URL-encoded
		 * text for text, the MediaId for image, the encoded ThumbMediaId for video, the content or
		 * Url with escape codes restored for link, and empty otherwise. The avatar path comes from
		 * the database, not the map.
		 */
		private Map<String, String> getMessageInfo(){
			Map<String, String> map = new HashMap<String, String>();
			String userId = allMessage.get("user").get("userId").toString();
			String headimgPath = pushMessageManagerUtil.queryPushUserById( userId ).getHeadimgurl();
			String msgType = allMessage.get("msg").get("msgType").toString();
			String nickName = allMessage.get("user").get("nickname").toString();
			String createTime = allMessage.get("msg").get("createTime").toString();
			String msgInfo = allMessage.get("msg").get("msgInfo").toString();
			String msgId = allMessage.get("msg").get("msgId").toString();
			if("text".equals(msgType)){
				try {
					String content = new JSONObject(msgInfo).getString("content");
					content = uRLEncoder(content);
					map.put("content", content);
				} catch (Exception e) {
					map.put("content", "");
				}
			} else if("image".equals(msgType)){
				try {
					String content = new JSONObject(msgInfo).getString("MediaId");
					map.put("content", content);
				} catch (Exception e) {
					map.put("content", "");
				}
			} else if ("video".equals(msgType) ){
				try {
					String content = new JSONObject(msgInfo).getString("ThumbMediaId");
					content  = uRLEncoder(content);
					map.put("content", content);
				} catch (JSONException e) {
					e.printStackTrace();
					map.put("content", "");
				}
			} else if("link".equals( msgType)){
				try {
					JSONObject jsonObject = new JSONObject(msgInfo);
					String content = null;
					if(!jsonObject.isNull("content")){
						content = jsonObject.getString("content");
					} else if(!jsonObject.isNull("Url")){
						content = jsonObject.getString("Url");
					}
					
					// %22, %27 and %5c become a double quote, a space plus single quote, and a
					// backslash.
					content  = content.replaceAll("%22", "\"");
					content  = content.replaceAll("%27"," '");
					content  = content.replaceAll("%5c", "\\\\");
					content  = content.replaceAll("\\/", "/");
					map.put("content", content);
				} catch (JSONException e) {
					e.printStackTrace();
					map.put("content", "");
				}
			} else {
				map.put("content", "");
			}
			map.put("createTime", createTime);
			map.put("msgType", msgType);
			map.put("nickname", uRLEncoder(nickName));
			map.put("headimgPath", headimgPath);
			map.put("msgId", msgId);
			return map;
		}
		
		/**
		 * Restores the same escape codes, then form-encodes as UTF-8, so spaces become "+".
		 * Example: "a%27b" becomes "a 'b", then "a+%27b".
		 */
		private String uRLEncoder( String value ){
			String s = value;
			s = s.replaceAll("%22", "\"");
			s = s.replaceAll("%27"," '");
			s = s.replaceAll("%5c", "\\\\");
			s = s.replaceAll("\\/", "/");	
			try {
				s = URLEncoder.encode(s,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return s;
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Acts only on key down; the event always goes on to the superclass afterwards.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event.getKeyCode() ) {
					// Dismisses first, then marks the message read before the list is rebuilt, so
					// the broadcast list already shows it as read.
					dismiss();
					Map<String, String> info = getMessageInfo();
					LogUtil.debug(SipUtil.class.getSimpleName(),"传给HTML：" + info);
					iCastUpdateMessageReadById(info.get("msgId").toString());
					Intent intent = new Intent("smit.intent.action.NEW_MSG");
					String allMessageJson = "";
					if( readMsgCount <= 0 ){
						allMessageJson = iCastPushGetAllMessageProcessing(null);
					} else {
						allMessageJson = iCastPushGetAllMessageProcessing(null,readMsgCount);
					}
					intent.putExtra("allMessageJson", allMessageJson);
					intent.putExtra("isPressEnter", true);
					intent.putExtra("nickname", info.get("nickname"));
					try {
						// createTime is sent as a long; a non-numeric value falls back to the
						// current time in seconds.
						intent.putExtra("createTime",Long.parseLong(info.get("createTime")));
					} catch(Exception e){
						intent.putExtra("createTime", System.currentTimeMillis()/1000);
					}
					intent.putExtra("headimgPath",info.get("headimgPath"));
					intent.putExtra("msgType", info.get("msgType"));
					intent.putExtra("content", info.get("content"));
					context.sendBroadcast(intent );
					// Cancelling the timer keeps its onFinish from sending a second broadcast
					// after this one.
					if(timer != null){
						timer.cancel();
						timer = null;
					}
				} else if(KeyEvent.KEYCODE_BACK == event.getKeyCode()){
					// Back broadcasts the refreshed list and leaves closing the dialog to the
					// default key handling.
					Intent intent = new Intent("smit.intent.action.NEW_MSG");
					String allMessageJson = "";
					if( readMsgCount <= 0 ){
						allMessageJson = iCastPushGetAllMessageProcessing(null);
					} else {
						allMessageJson = iCastPushGetAllMessageProcessing(null,readMsgCount);
					}
					intent.putExtra("allMessageJson", allMessageJson);
					context.sendBroadcast(intent );
					if(timer != null){
						timer.cancel();
						timer = null;
					}
				}
			}
			return super.dispatchKeyEvent(event);
		}
		
		/**
		 * Restarts the ICAST_WEIXINPUSH_INTERVAL_TIME countdown (5000 ms), cancelling any running
		 * one, so a burst of messages keeps the dialog open until 5 s after the last.
		 */
		public void setTimer(){
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			timer = new TimeCount(ICAST_WEIXINPUSH_INTERVAL_TIME);
			timer.start();
		}
		
		/**
		 * Returns the time elapsed since the content was last set or the dialog was built.
		 */
		public long getTimerSurplusTime(){
			return System.currentTimeMillis() - dialogShowTime;
		}
		
		public void setContent(HashMap<String, HashMap<String,Object>> allMessage){
			// Nickname rule: if its rendered width exceeds 80% of nicknameLen, names over 8
			// characters keep 5 plus "..." and names of 5 to 8 keep 4, e.g. "abcdefghij" becomes
			// "abcde..."; names of 4 or fewer are never cut.
			dialogShowTime = System.currentTimeMillis();
			String msgType = allMessage.get("msg").get("msgType").toString();
			String nickName = allMessage.get("user").get("nickname").toString();
			nickName = nickName.replaceAll("%27", "\'");
			nickName = nickName.replaceAll("%22", " \"");
			nickName = nickName.replaceAll("%5c", "\\\\");
			
			nickName = nickName.replaceAll("\\\\\n\\\\r","");
			nickName = nickName.replaceAll("\\\\n","");
			Rect bounds1 = new Rect();
			TextPaint paint1 = name.getPaint();
			paint1.getTextBounds(nickName, 0, nickName.length(), bounds1);
			int width1 = bounds1.width();
			if(width1 > nicknameLen * 0.8){
				if(nickName.length() > 8){
					nickName = nickName.substring(0, 5)+"...";
				}else if(nickName.length() > 4 && nickName.length() <= 8){
					nickName = nickName.substring(0, 4)+"...";
				}
			}
			name.setText(nickName);
			if("text".equals(msgType)){
				try {
					String msgInfo = allMessage.get("msg").get("msgInfo").toString();
					JSONObject jsonObject = new JSONObject(msgInfo);
					String contentMsg = jsonObject.getString("content").trim();
					contentMsg = contentMsg.replaceAll("%5c", "\\\\");
					contentMsg = contentMsg.replaceAll("%27","\'");
					contentMsg = contentMsg.replaceAll("%22"," \"");
					contentMsg = contentMsg.replaceAll("\\\\\n\\\\r"," ");
					contentMsg = contentMsg.replaceAll("\\\\n"," ");
					Rect bounds = new Rect();
					TextPaint paint = content.getPaint();
					paint.getTextBounds(contentMsg, 0, contentMsg.length(), bounds);
					int width = bounds.width();
					// Content over 80% of the budget: more than 10 characters keep 8 plus "...",
					// are measured again and cut to 5 if still above 90%; 7 to 10 keep 5. Example:
					// "hello world!" becomes "hello wo..." and possibly "hello...".
					if(width > contentLen * 0.8){
						if(contentMsg.length() > 10){
							contentMsg = contentMsg.substring(0, 8) +"...";
							paint.getTextBounds(contentMsg, 0, contentMsg.length(), bounds);
							width = bounds.width();
							if(width > contentLen * 0.9){
								contentMsg = contentMsg.substring(0, 5) +"...";
							}
						}else if( contentMsg.length() > 6 && contentMsg.length() <= 10){
							contentMsg = contentMsg.substring(0, 5) +"...";
						}
					}
					content.setText(contentMsg);
				} catch (Exception e) {
				}	
			}else if("image".equals(msgType)){
				content.setText("发来一张图片");
			}else if("voice".equals(msgType)){
				content.setText("发来一段语音");
			}else if("video".equals(msgType)){
				content.setText("发来一段视频");
			}else if("link".equals(msgType)){
				content.setText("发来一个链接");
			}else {
				content.setText("发来一个消息");
			}
			//Icon
			String userId = allMessage.get("user").get("userId").toString();
			File file;
			// The avatar is read from the fixed path for this user; when it is missing the view
			// keeps its previous image.
			file = new File(context.getFilesDir() + "/" + ICAST_WEIXINPUSH_HEADER_FOLDER + "/"+ userId+"headimgURL.jpg");
			if(file.exists()){
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				imageView.setImageBitmap(bitmap);
			}
		}
	}
	
	
	/**
	 * Offline-message countdown with 1 s ticks. Ticks lower msiloTime toward 0; onFinish sends one
	 * refresh broadcast covering every offline message that arrived meanwhile, then resets state
	 * so the next offline message can start a new countdown.
	 */
	private class MsiloCountTimer extends CountDownTimer {
		
		public MsiloCountTimer(long millisInFuture) {
			super(millisInFuture, 1000);// 构造CountDownTimer对象
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(msiloTime > 0){
				msiloTime--;
			}
		}

		@Override
		public void onFinish() {
			String allMessageJson = "";
			Intent intent = new Intent("smit.intent.action.NEW_MSG");
			if( readMsgCount <= 0 ){
				allMessageJson = iCastPushGetAllMessageProcessing(null);
			} else {
				allMessageJson = iCastPushGetAllMessageProcessing(null,readMsgCount);
			}
			intent.putExtra("allMessageJson", allMessageJson);
			context.sendBroadcast(intent);
			// Resetting to 2 is needed because showNewMessageDialog starts a countdown only while
			// msiloTime is above 1, and the ticks have lowered it.
			msiloTime = 2;
			msiloCountTimer = null;
			LogUtil.debug(SipUtil.class.getSimpleName(), "--发送广播，查询数据库---");
		}
	}
}
