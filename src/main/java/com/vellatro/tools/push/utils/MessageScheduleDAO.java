/*
 * Stores and reads alarm entries in the message_schedule SQLite table through a DBOpenHelper
 * supplied by the caller. save inserts one row, delete removes rows by eventId, and findById
 * copies the first match into a MessageSchedule. findAll both reads and prunes: it collects due
 * eventIds while scanning and calls delete for each only after its cursor is closed. Each write
 * runs its single statement inside its own transaction.
 */
package com.vellatro.tools.push.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MessageScheduleDAO {

	private Context mContext = null;
	/**
	 * Source of both readable and writable handles; each method asks it for a database on every
	 * call rather than holding one.
	 */
	private DBOpenHelper dbOpenHelper = null;
	
	public MessageScheduleDAO(Context context, DBOpenHelper dbOpenHelper){
		this.mContext = context;
		this.dbOpenHelper = dbOpenHelper;
	}
	

	/**
	 * Returns true only when SQLiteDatabase.insert gives a positive row id; insert reports failure
	 * as -1, which leaves the result false.
	 */
	public boolean save(MessageSchedule msgSche) {
		boolean flag = false;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();
		values.put("body", msgSche.getBody());
		values.put("content", msgSche.getContent());
		values.put("eventId", msgSche.getEventId());
		values.put("scheduleId", msgSche.getScheduleId());
		values.put("alarmTime", msgSche.getAlarmTime());
		long id = db.insert("message_schedule", null, values);		
		db.setTransactionSuccessful();
		db.endTransaction();
		if (id > 0) {
			flag = true;
		}
		return flag;
	}

	public void delete(String eventId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		db.delete("message_schedule", "eventId=?", new String[] { eventId + "" });		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public MessageSchedule findById(String eventId) {
		// Returned unfilled, not null, when no row matches; with several matches only the first
		// row is copied.
		MessageSchedule msgScheDule = new MessageSchedule();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query("message_schedule", null, "eventId=?",
				new String[] { eventId + "" }, null, null, null);
		
		String eventId2,content,body;
		int scheduleId;
		long alarmTime;
		int eventIdKey,contentKey,alarmTimeKey,scheduleIdKey,bodyKey;
		if (cursor.moveToNext()) {
			eventIdKey = cursor.getColumnIndex("eventId");
			contentKey = cursor.getColumnIndex("content");			
			alarmTimeKey = cursor.getColumnIndex("alarmTime");	
			scheduleIdKey = cursor.getColumnIndex("scheduleId");	
			bodyKey = cursor.getColumnIndex("body");		
			
			eventId2 = cursor.getString(eventIdKey);
			alarmTime = cursor.getLong(alarmTimeKey);
			content = cursor.getString(contentKey);
			scheduleId = cursor.getInt(scheduleIdKey);
			body = cursor.getString(bodyKey);
			msgScheDule.setEventId(eventId2);
			msgScheDule.setAlarmTime(alarmTime);
			msgScheDule.setContent(content);
			msgScheDule.setScheduleId(scheduleId);
			msgScheDule.setBody(body);
		}
		cursor.close();
		return msgScheDule;
	}
	/**
	 * 按提醒时间倒序查询, 只返回第一条未到提醒时间的记录,
	 * 在它之前遇到的已到提醒时间的记录会被删除掉
	 * @return
	 */
	public List<MessageSchedule> findAll() {
		List<MessageSchedule> list = new ArrayList<MessageSchedule>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query("message_schedule", null, null, null, null,
				null, "alarmTime DESC");
		List<String> deleteList = new ArrayList<String>();
		String eventId1,content2,body2;
		long alarmTime1;
		int scheduleId1;
		int eventIdKey,contentKey,alarmTimeKey,scheduleIdKey,bodyKey;
		// Rows come latest alarm first, so the loop stops at the first row still in the future.
		// Example with alarm times 300, 200, 100: at now = 150 the row at 300 is returned at once
		// and nothing is deleted; at now = 400 every row is due, all three eventIds are deleted
		// and the list comes back empty.
		while (cursor.moveToNext()) {
			MessageSchedule msgSchedule = new MessageSchedule();
			eventIdKey = cursor.getColumnIndex("eventId");
			contentKey = cursor.getColumnIndex("content");			
			alarmTimeKey = cursor.getColumnIndex("alarmTime");			
			scheduleIdKey = cursor.getColumnIndex("scheduleId");		
			bodyKey = cursor.getColumnIndex("body");		
			
			// A row whose alarmTime equals the current millisecond already counts as due.
			if ((System.currentTimeMillis()) >= cursor.getLong(alarmTimeKey)) {
				deleteList.add(cursor.getString(eventIdKey));
				continue;
			}
			eventId1 = cursor.getString(eventIdKey);
			alarmTime1 = cursor.getLong(alarmTimeKey);
			content2 = cursor.getString(contentKey);
			scheduleId1 = cursor.getInt(scheduleIdKey);
			body2 = cursor.getString(bodyKey);
			msgSchedule.setEventId(eventId1);
			msgSchedule.setAlarmTime(alarmTime1);
			msgSchedule.setContent(content2);
			msgSchedule.setScheduleId(scheduleId1);
			msgSchedule.setBody(body2);
			list.add(msgSchedule);
			break;			
		}
		cursor.close();
		// Deletion waits until the cursor is closed, since each delete call opens its own writable
		// transaction.
		for (String eventId : deleteList) {
			delete(eventId);
		}
		return list;
	}
}
