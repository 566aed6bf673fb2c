/*
 * Stores push messages and the users behind them in a local SQLite database, offering add, query,
 * update, count and delete calls that each forward to one of two DAO objects. The constructor
 * reads the database name and version from a raw properties resource, builds one DBOpenHelper, and
 * hands that same helper to both DAOs, so they share one database. The static table, column and
 * CREATE TABLE strings define the schema, and the DAOs reuse the column constants as keys.
 * closeDatabase and deleteDatebases act on the shared helper, so they affect later calls through
 * either DAO.
 */
package com.vellatro.tools.push.utils;

import android.content.Context;

import com.vellatro.livevideo.R;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * ClassName: PushMessageManagerUtil  <br/>
 * Description: PushMessage 的管理类，用于管理PushMessage的操作。 <br/>
 */
public class PushMessageManagerUtil {
	private Context mContext = null;
	private DBOpenHelper dbOpenHelper = null;
	
	/**
	 * Table names that the DAOs pass straight to insert, query and update.
	 */
	public static final String MESSAGER_MANAGER_MSG_TABLE = "icast_push_manager_msg"; 
	public static final String MESSAGER_MANAGER_USER_TABLE = "icast_push_manager_user";
	
	public static final String ICAST_PUSH_USER_USERID = "userId";
	public static final String ICAST_PUSH_USER_NICKNAME = "nickname";
	public static final String ICAST_PUSH_USER_SEX = "sex";
	public static final String ICAST_PUSH_USER_COUNTRY = "country";
	public static final String ICAST_PUSH_USER_PRIVINCE = "province";
	public static final String ICAST_PUSH_USER_CITY = "city";
	public static final String ICAST_PUSH_USER_HEADIMGURL = "headimgurl";
	public static final String ICAST_PUSH_USER_HEADIMGURLNET = "headimgurlnet";
	
	public static final String ICAST_PUSH_MESSAGE_MSGID = "msgId";
	/**
	 * Same string as ICAST_PUSH_USER_USERID, which lets the user table's FOREIGN KEY clause name a
	 * column present in both tables.
	 */
	public static final String ICAST_PUSH_MESSAGE_USERID = "userId";
	public static final String ICAST_PUSH_MESSAGE_CREATETIME = "createTime";
	public static final String ICAST_PUSH_MESSAGE_FROMUI = "fromUi"; 
	public static final String ICAST_PUSH_MESSAGE_DEADLINE = "deadline";
	public static final String ICAST_PUSH_MESSAGE_MIME = "mime";
	public static final String ICAST_PUSH_MESSAGE_DATA = "data";
	public static final String ICAST_PUSH_MESSAGE_MSGTYPE = "msgType";
	public static final String ICAST_PUSH_MESSAGE_MSGINFO = "msgInfo";
	public static final String ICAST_PUSH_MESSAGE_ISREAD = "isRead";
		
	
	private PushUserDAO pushUserDAO ;
	private PushMessageDAO pushMessageDAO;
	
	
	/**
	 * Every user column, in the same order the user CREATE statement declares them.
	 */
	public static String[] ICAST_PUSH_USER_COLUNMS = {ICAST_PUSH_USER_USERID
		,ICAST_PUSH_USER_NICKNAME
		,ICAST_PUSH_USER_SEX
		,ICAST_PUSH_USER_COUNTRY
		,ICAST_PUSH_USER_PRIVINCE
		,ICAST_PUSH_USER_CITY
		,ICAST_PUSH_USER_HEADIMGURL
		,ICAST_PUSH_USER_HEADIMGURLNET
	};
	
	/**
	 * Every message column; the order differs from the message CREATE statement, so a position in
	 * this array does not match the table's column position.
	 */
	public static String[] ICAST_PUSH_MSG_COLUNMS = {ICAST_PUSH_MESSAGE_MSGID
		,ICAST_PUSH_MESSAGE_USERID
		,ICAST_PUSH_MESSAGE_CREATETIME
		,ICAST_PUSH_MESSAGE_FROMUI
		,ICAST_PUSH_MESSAGE_DEADLINE
		,ICAST_PUSH_MESSAGE_MIME
		,ICAST_PUSH_MESSAGE_DATA
		,ICAST_PUSH_MESSAGE_MSGTYPE
		,ICAST_PUSH_MESSAGE_MSGINFO
		,ICAST_PUSH_MESSAGE_ISREAD
	};
	
	
	
	/**
	 * All message columns are varchar, so createTime, deadline and isRead are stored and compared
	 * as text; msgId is the primary key, so two messages cannot share an id.
	 */
	public static final String CREATE_MESSAGER_MANAGER_MSG = "create table if not exists " + 
															MESSAGER_MANAGER_MSG_TABLE + "(" + 
															ICAST_PUSH_MESSAGE_MSGID + " varchar(64) primary key," + 
															ICAST_PUSH_MESSAGE_USERID + " varchar(64)," + 
															ICAST_PUSH_MESSAGE_FROMUI + " varchar(64)," + 
															ICAST_PUSH_MESSAGE_DEADLINE + " varchar(20)," + 
															ICAST_PUSH_MESSAGE_CREATETIME + " varchar(20)," +
															ICAST_PUSH_MESSAGE_ISREAD + " varchar(4)," + 
															ICAST_PUSH_MESSAGE_MIME + " varchar(64)," +
															ICAST_PUSH_MESSAGE_DATA + " varchar(2048)," + 
															ICAST_PUSH_MESSAGE_MSGTYPE + " varchar(20)," + 
															ICAST_PUSH_MESSAGE_MSGINFO + " varchar(2048)" + 
															")";
	
	/**
	 * userId is the primary key, so each user appears at most once; the FOREIGN KEY clause links
	 * this table's userId to the message table's userId column.
	 */
	public static final String CREATE_MESSAGER_MANAGER_USER = "create table if not exists "+ 
															   MESSAGER_MANAGER_USER_TABLE + "(" + 
															   ICAST_PUSH_USER_USERID + " varchar(64) primary key, " + 
															   ICAST_PUSH_USER_NICKNAME + " varchar(40), " +
															   ICAST_PUSH_USER_SEX + " varchar(4), " +
															   ICAST_PUSH_USER_COUNTRY + " varchar(20), " +
															   ICAST_PUSH_USER_PRIVINCE + " varchar(20), " + 
															   ICAST_PUSH_USER_CITY + " varchar(20), " + 
															   ICAST_PUSH_USER_HEADIMGURL + " varchar(64)," +
															   ICAST_PUSH_USER_HEADIMGURLNET + " varchar(64)," +
															   "FOREIGN KEY (" + ICAST_PUSH_MESSAGE_USERID + ") REFERENCES " + MESSAGER_MANAGER_MSG_TABLE +"(" + ICAST_PUSH_MESSAGE_USERID + ")" + 
															   ")";
	
	/**
	 * Starts from ronghepush.db at version 1 and overrides both from the pushdb raw resource.
	 * dbversion is parsed before dbname is read, so a missing or non-numeric dbversion throws,
	 * resets the version to 1 and leaves the default name in place.
	 */
	public PushMessageManagerUtil(Context context) {
		this.mContext = context;
		String dbname = "ronghepush.db";
		int dbversion = 1;
		InputStream inputStream = null;
		try {
			Properties properties = new Properties();
			inputStream = mContext.getResources().openRawResource(R.raw.pushdb);  
			properties.load(inputStream);
			dbversion =  Integer.parseInt(properties.getProperty("dbversion"));
			dbname = properties.getProperty("dbname");			
		} catch (Exception e) {
			dbversion = 1;
		} finally {
			// The stream is closed whether or not loading succeeded, and a failure while closing
			// is ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ignored) {
				}
			}
		}
		// This one helper instance goes to both DAOs below, so user and message calls work on the
		// same database.
		dbOpenHelper = new DBOpenHelper(context, dbname, null, dbversion);
		pushUserDAO = new PushUserDAO(mContext, dbOpenHelper);
		pushMessageDAO = new PushMessageDAO(mContext, dbOpenHelper);
	}
	
	public void addPushMessage(PushMessageBean pushMessageBean) {
		pushMessageDAO.save(pushMessageBean);
	}
	
	public PushMessageBean queryPushMessageById(String id){
		PushMessageBean pushMessageBean = pushMessageDAO.findById(id);
		return pushMessageBean;
	}
	
	public List<PushMessageBean> queryPushMessageAll(){
		List<PushMessageBean> list = pushMessageDAO.findAll();
		return list;
	}
	
	public void removePushMessageById(String id) {
		pushMessageDAO.delete(id);
	}
	
	public void updatePushMessageById(String id,String Colunmname,String Colunmvalue) {
		pushMessageDAO.updateById(id, Colunmname, Colunmvalue);
	}
	
	public int getPushMessageCount(){
		return pushMessageDAO.getCountMessage();
	}
	
	public List<String> getAllMessageId(){
		return pushMessageDAO.queryAllId();
	}
	
	public List<String> getAllNotRead(){
		return pushMessageDAO.queryAllNotRead();
	}
	
	public void addPushUser(PushUserBean pushUserBean){
		pushUserDAO.save(pushUserBean);
	}
	
	public PushUserBean queryPushUserById(String id){
		PushUserBean pushUserBean = pushUserDAO.queryById(id);
		return pushUserBean;
	}
	
	public List<PushUserBean> queryPushUserAll(){
		List<PushUserBean> list = pushUserDAO.queryAll();
		return list;
	}
	
	/**
	 * Forwards to PushUserDAO.updataById, which writes Colunmvalue into the column named
	 * Colunmname for the row whose userId equals id; pass one of the ICAST_PUSH_USER_ constants as
	 * the name.
	 */
	public void updatePushUserById(String id,String Colunmname,String Colunmvalue){
		pushUserDAO.updataById(id, Colunmname, Colunmvalue);
	}
	
	/**
	 * Takes no id: every row of the user table gets Colunmvalue in that column.
	 */
	public void updatePushUserByIdAll(String Colunmname,String Colunmvalue){
		pushUserDAO.updateAll(Colunmname, Colunmvalue);
	}
	
	public List<String> getAllUserId(){
		return pushUserDAO.queryAllId();
	}
	
	/**
	 * Closes the helper that both DAOs share, so it ends database access for user and message
	 * calls alike.
	 */
	public void closeDatabase(){
		dbOpenHelper.close();
	}
	
	/**
	 * Returns whatever the helper's deleteDatabase reports, using the context stored at
	 * construction.
	 */
	public boolean deleteDatebases(){
		return dbOpenHelper.deleteDatabase(mContext);
	}

	
}
