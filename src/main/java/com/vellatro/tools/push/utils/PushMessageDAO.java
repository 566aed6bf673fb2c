/*
 * Persists push messages in the icast_push_manager_msg SQLite table via a caller-supplied
 * DBOpenHelper, keyed by msgId. save inserts a PushMessageBean, findAll and findById map rows back
 * into beans, delete and updateById change rows by msgId, and getCountMessage, queryAllId and
 * queryAllNotRead answer summary queries. findAll also prunes: messages whose deadline has passed
 * are left out of the result and removed through delete once its own cursor and transaction have
 * ended. Each method opens and ends its own transaction around its work.
 */
package com.vellatro.tools.push.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PushMessageDAO {

	
	private Context mContext = null;
	/**
	 * Supplies the database on every call; no handle is cached here.
	 */
	private DBOpenHelper dbOpenHelper = null;
	
	public PushMessageDAO(Context context, DBOpenHelper dbOpenHelper){
		this.dbOpenHelper = dbOpenHelper;
		this.mContext = context;
	}
	

	public void save(PushMessageBean pushMsg) {
		// A null bean is ignored; no insert happens and nothing is reported to the caller.
		if (pushMsg != null) {
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("createTime", pushMsg.getCreateTime());
			values.put("data", pushMsg.getData());
			values.put("deadline", pushMsg.getDeadline());
			values.put("fromUi", pushMsg.getFromUi());
			values.put("isRead", pushMsg.getIsRead());
			values.put("mime", pushMsg.getMime());
			values.put("msgId", pushMsg.getMsgId());
			values.put("msgInfo", pushMsg.getMsgInfo());
			values.put("msgType", pushMsg.getMsgType());
			values.put("userId", pushMsg.getUserId());
			// The row id from insert is not returned, so callers cannot tell from save whether a
			// row was written.
			db.insert("icast_push_manager_msg", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * 读取所有PushMessageBean对象，并根据时间排序，最新的消息排在首位上
	 * 如果有过期的消息，将删除掉过期的消息
	 * @return
	 */
	public List<PushMessageBean> findAll() {
		List<PushMessageBean> list = new ArrayList<PushMessageBean>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query("icast_push_manager_msg", null, null, null,
				null, null, "createTime DESC");
		
		List<String> deleteList = new ArrayList<String>();
		String createTime1,data2,deadline3,fromUi4,isRead5,mime6,msgId7,msgInfo8,msgType9,userId10;
		int createTimeKey,dataKey,deadlineKey,fromuiKey,isReadKey,mimeKey,msgIdKey,msgInfoKey,msgTypeKey,userIdKey;
		// Rows are visited newest createTime first, and kept messages are added in that order.
		while (cursor.moveToNext()) {
			createTimeKey = cursor.getColumnIndex("createTime");
			dataKey = cursor.getColumnIndex("data");			
			deadlineKey = cursor.getColumnIndex("deadline");		
			fromuiKey = cursor.getColumnIndex("fromUi");			
			isReadKey = cursor.getColumnIndex("isRead");			
			mimeKey = cursor.getColumnIndex("mime");			
			msgIdKey = cursor.getColumnIndex("msgId");			
			msgInfoKey = cursor.getColumnIndex("msgInfo");
			msgTypeKey = cursor.getColumnIndex("msgType");
			userIdKey = cursor.getColumnIndex("userId");
			// 如果截止时间已过就将其剔除
			if (!cursor.isNull(deadlineKey) && (System.currentTimeMillis()) >= Long
					.parseLong(cursor.getString(deadlineKey))) {
				// A NULL deadline never expires; otherwise the text is parsed with Long.parseLong,
				// which throws NumberFormatException on non-numeric text, and compared as
				// milliseconds with >=, so a deadline of 5000 is already due at 5000 ms. The msgId
				// is queued and the row skipped.
				deleteList.add(cursor.getString(msgIdKey));
				continue;
			}
			PushMessageBean msg = new PushMessageBean(); 
			createTime1 = cursor.getString(createTimeKey);
			data2 = cursor.getString(dataKey);
			deadline3 = cursor.getString(deadlineKey);
			fromUi4 = cursor.getString(fromuiKey);
			isRead5 = cursor.getString(isReadKey);
			mime6 = cursor.getString(mimeKey);
			msgId7 = cursor.getString(msgIdKey);
			msgInfo8 = cursor.getString(msgInfoKey);
			msgType9 = cursor.getString(msgTypeKey);
			userId10 = cursor.getString(userIdKey);
			msg.setCreateTime(createTime1);
			msg.setData(data2);
			msg.setDeadline(deadline3);
			msg.setFromUi(fromUi4);
			msg.setIsRead(isRead5);
			msg.setMime(mime6);
			msg.setMsgId(msgId7);
			msg.setMsgInfo(msgInfo8);
			msg.setMsgType(msgType9);
			msg.setUserId(userId10);
			list.add(msg);
		}
		cursor.close();
		// The transaction is ended before the deletes run, because each delete call begins its
		// own.
		db.setTransactionSuccessful();
		db.endTransaction();
		// 将过期的消息删除
		for (String msgId : deleteList) {
			// delete trims each msgId before matching it.
			delete(msgId);
		}
		return list;
	}

	/**
	 * 查询一条提醒信息
	 * @param msgId
	 * @return
	 */
	public PushMessageBean findById(String msgId) {
		// Stays null for a null or empty msgId; for an unknown msgId an empty bean is returned
		// instead.
		PushMessageBean pushMsg = null;
		if (msgId != null && !(msgId.equals(""))) {
			pushMsg = new PushMessageBean(); 
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			db.beginTransaction();
			Cursor cursor = db.query("icast_push_manager_msg", null, "msgId=?",
					new String[] { msgId }, null, null, null);
			
			String createTime1,data2,deadline3,fromUi4,isRead5,mime6,msgId7,msgInfo8,msgType9,userId10;
			int createTimeKey,dataKey,deadlineKey,fromuiKey,isReadKey,mimeKey,msgIdKey,msgInfoKey,msgTypeKey,userIdKey;
			if (cursor.moveToNext()) {
				createTimeKey = cursor.getColumnIndex("createTime");
				dataKey = cursor.getColumnIndex("data");			
				deadlineKey = cursor.getColumnIndex("deadline");		
				fromuiKey = cursor.getColumnIndex("fromUi");			
				isReadKey = cursor.getColumnIndex("isRead");			
				mimeKey = cursor.getColumnIndex("mime");			
				msgIdKey = cursor.getColumnIndex("msgId");			
				msgInfoKey = cursor.getColumnIndex("msgInfo");
				msgTypeKey = cursor.getColumnIndex("msgType");
				userIdKey = cursor.getColumnIndex("userId");
				
				createTime1 = cursor.getString(createTimeKey);
				data2 = cursor.getString(dataKey);
				deadline3 = cursor.getString(deadlineKey);
				fromUi4 = cursor.getString(fromuiKey);
				isRead5 = cursor.getString(isReadKey);
				mime6 = cursor.getString(mimeKey);
				msgId7 = cursor.getString(msgIdKey);
				msgInfo8 = cursor.getString(msgInfoKey);
				msgType9 = cursor.getString(msgTypeKey);
				userId10 = cursor.getString(userIdKey);
				pushMsg.setCreateTime(createTime1);
				pushMsg.setData(data2);
				pushMsg.setDeadline(deadline3);
				pushMsg.setFromUi(fromUi4);
				pushMsg.setIsRead(isRead5);
				pushMsg.setMime(mime6);
				pushMsg.setMsgId(msgId7);
				pushMsg.setMsgInfo(msgInfo8);
				pushMsg.setMsgType(msgType9);
				pushMsg.setUserId(userId10);
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return pushMsg;
	}

	/**
	 * 删除一条提醒信息
	 * @param msgId
	 */
	public void delete(String msgId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		// trim() needs a non-null msgId, and the trimmed value must equal the stored msgId
		// exactly.
		db.delete("icast_push_manager_msg", "msgId = ?", new String[] { msgId.trim() });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	
	/**
	 * 更新指定的参数
	 * @param id
	 * @param colunmName
	 * @param colunmNameValue
	 */
	public void updateById(String id, String colunmName, String colunmNameValue) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		// colunmName is used as the column key as given and the value is stored as text; only rows
		// whose msgId equals id change.
		values.put(colunmName, colunmNameValue);
		db.update("icast_push_manager_msg", values, "msgId=?",
				new String[] { id });
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 返回表的总的记录总数
	 * @return  total count
	 */
	public int getCountMessage() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		int countNum = 0;
		db.beginTransaction();
		Cursor cursor = db.query("icast_push_manager_msg", null, null, null,
				null, null, null);
		// Counts by querying every row and reading the cursor's row count.
		countNum = cursor.getCount();
		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		return countNum;
	}
	
    /**
     * 查询表中所有的msgID，并根据时间进行排序
     * @return 一个ArrayList<String>
     */
	public List<String> queryAllId() {
		// Rows come newest createTime first, so the list starts with the latest message id.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query("icast_push_manager_msg", null, null, null,
				null, null, "createTime DESC");
		List<String> list = new ArrayList<String>();
		// Looked up once before the loop, since every row of one cursor shares the same columns.
		int key = cursor.getColumnIndex("msgId");
		while (cursor.moveToNext()) {
			list.add(cursor.getString(key));
		}
		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		return list;
	}
	
	/**
	 * 查询所有未读的消息id并返回列表
	 * @return 返回未读消息ID
	 */
	public List<String> queryAllNotRead() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		// Matches only rows whose isRead holds the text "false"; only the msgId column is fetched.
		Cursor cursor = db.query("icast_push_manager_msg", new String[]{"msgId"}, "isRead=?",
				new String[]{"false"}, null, null, null);
		List<String> list = new ArrayList<String>();
		int key = cursor.getColumnIndex("msgId");
		while (cursor.moveToNext()) {
			list.add(cursor.getString(key));
		}
		cursor.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		return list;
	}
}
