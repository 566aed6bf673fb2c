/*
 * Keeps program reservations in the program_schedule SQLite table through a caller-supplied
 * DBOpenHelper. save inserts one row from a ProgramSchedule, delete and updateById change rows
 * matched by eventId, and findById and the three list queries copy cursor rows field by field into
 * ProgramSchedule objects. findAll and findByOutmoded return every row ordered by beginTime
 * descending, while findByNotOutmoded filters in SQL to rows whose beginTime, in seconds, lies
 * after the current time. Writes run each statement in its own transaction, and reads close their
 * cursor before returning.
 */
package com.vellatro.tools.push.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProgramScheduleDAO {

	/**
	 * The only dependency kept; the context passed to the constructor is not stored.
	 */
	private DBOpenHelper dbOpenHelper = null;
	
	public ProgramScheduleDAO(Context context, DBOpenHelper dbOpenHelper){
		this.dbOpenHelper = dbOpenHelper;
	}
	
	/**
	 * 保存一条预约
	 * @param proSche
	 * @return false:保存失败，true:保存成功
	 */
	public boolean save(ProgramSchedule proSche) {
		// Becomes true only when insert returns a positive row id; insert signals failure with -1,
		// so false means no row was written.
		boolean flag = false;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = new ContentValues();
		// These column names must match the literal names that findById and the list queries pass
		// to getColumnIndex when reading rows back.
		values.put("eventId", proSche.getEventId());
		values.put("channelName", proSche.getChannelName());
		values.put("programName", proSche.getProgramName());
		values.put("programType", proSche.getProgramType());
		values.put("beginTime", proSche.getBeginTime());
		values.put("endTime", proSche.getEndTime());
		values.put("scheduleId", proSche.getScheduleId());
		values.put("body", proSche.getBody());
		// alertFlag is stored as the bean gives it and read back as a string by every query.
		values.put("alertFlag", proSche.getAlertFlag());
		long id = db.insert("program_schedule", null, values);		
		// Committing does not depend on the insert result; the outcome reaches the caller only
		// through the return value.
		db.setTransactionSuccessful();
		db.endTransaction();
		if (id > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除指定event id的预约
	 * @param eventId
	 */
	public void delete(String eventId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		// Every row sharing the eventId is removed, not just one.
		db.delete("program_schedule", "eventId=?", new String[] { eventId + "" });		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 查询指定的预约
	 * @param eventId
	 * @return
	 */
	public ProgramSchedule findById(String eventId) {
		// Returned unfilled, not null, when no row has this eventId; with several matches only the
		// first row the query yields is copied.
		ProgramSchedule proScheDule = new ProgramSchedule();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// The + "" makes the bound argument a String even for a null eventId, which becomes the
		// text "null".
		Cursor cursor = db.query("program_schedule", null, "eventId=?",
				new String[] { eventId + "" }, null, null, null);
		
		String eventId2,channelName,programName,programType;
		String body2,alertFlag2;
		long beginTime,endTime;
		int scheduleId;
		int eventIdKey,channelNameKey,programNameKey,programTypeKey,beginTimeKey,endTimeKey,scheduleIdKey;
		int bodyKey,alertFlagKey;
		// Column positions are resolved by name only after a row is found, so the table's column
		// order does not matter.
		if (cursor.moveToNext()) {
			eventIdKey = cursor.getColumnIndex("eventId");
			channelNameKey = cursor.getColumnIndex("channelName");			
			programNameKey = cursor.getColumnIndex("programName");	
			programTypeKey = cursor.getColumnIndex("programType");	
			beginTimeKey = cursor.getColumnIndex("beginTime");	
			endTimeKey = cursor.getColumnIndex("endTime");	
			scheduleIdKey = cursor.getColumnIndex("scheduleId");	
			bodyKey = cursor.getColumnIndex("body");	
			alertFlagKey = cursor.getColumnIndex("alertFlag");	
			
			eventId2 = cursor.getString(eventIdKey);
			channelName = cursor.getString(channelNameKey);
			programName = cursor.getString(programNameKey);
			programType = cursor.getString(programTypeKey);
			beginTime = cursor.getLong(beginTimeKey);
			endTime = cursor.getLong(endTimeKey);
			scheduleId = cursor.getInt(scheduleIdKey);
			body2 = cursor.getString(bodyKey);
			alertFlag2 = cursor.getString(alertFlagKey);
			proScheDule.setEventId(eventId2);
			proScheDule.setChannelName(channelName);
			proScheDule.setProgramName(programName);
			proScheDule.setProgramType(programType);
			proScheDule.setBeginTime(beginTime);
			proScheDule.setEndTime(endTime);
			proScheDule.setScheduleId(scheduleId);
			proScheDule.setBody(body2);
			proScheDule.setAlertFlag(alertFlag2);
		}
		cursor.close();
		return proScheDule;
	}
	/**
	 * 查询所有预约, 按事件起始时间倒序排列
	 * @return
	 */
	public List<ProgramSchedule> findAll() {
		// Each row becomes a new ProgramSchedule appended in cursor order; an empty table yields
		// an empty list, not null.
		List<ProgramSchedule> list = new ArrayList<ProgramSchedule>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Sorting happens in SQLite, so the list starts with the largest beginTime and no time
		// filter is applied.
		Cursor cursor = db.query("program_schedule", null, null, null, null,
				null, "beginTime DESC");
		List<String> deleteList = new ArrayList<String>();
		String eventId1,channelName2,programName2,programType2;
		String body2,alertFlag2;
		long beginTime1, endTime1;
		int scheduleId1;
		int eventIdKey,channelNameKey,programNameKey,programTypeKey,beginTimeKey,endTimeKey,scheduleIdKey;
		int bodyKey,alertFlagKey;
		// Column indexes are looked up again for every row; getColumnIndex yields -1 for an absent
		// column, so each column read here must exist in the table.
		while (cursor.moveToNext()) {
			ProgramSchedule proSchedule = new ProgramSchedule();
			eventIdKey = cursor.getColumnIndex("eventId");
			channelNameKey = cursor.getColumnIndex("channelName");			
			programNameKey = cursor.getColumnIndex("programName");	
			programTypeKey = cursor.getColumnIndex("programType");
			beginTimeKey = cursor.getColumnIndex("beginTime");			
			endTimeKey = cursor.getColumnIndex("endTime");	
			scheduleIdKey = cursor.getColumnIndex("scheduleId");	
			bodyKey = cursor.getColumnIndex("body");	
			alertFlagKey = cursor.getColumnIndex("alertFlag");
			
			eventId1 = cursor.getString(eventIdKey);
			channelName2 = cursor.getString(channelNameKey);
			programName2 = cursor.getString(programNameKey);
			programType2 = cursor.getString(programTypeKey);
			// beginTime and endTime are read as longs; findByNotOutmoded compares beginTime
			// against whole seconds, so that query treats stored values as seconds.
			beginTime1 = cursor.getLong(beginTimeKey);
			endTime1 = cursor.getLong(endTimeKey);
			scheduleId1 = cursor.getInt(scheduleIdKey);
			body2 = cursor.getString(bodyKey);
			alertFlag2 = cursor.getString(alertFlagKey);
			proSchedule.setEventId(eventId1);
			proSchedule.setChannelName(channelName2);
			proSchedule.setProgramName(programName2);
			proSchedule.setProgramType(programType2);
			proSchedule.setBeginTime(beginTime1);
			proSchedule.setEndTime(endTime1);
			proSchedule.setScheduleId(scheduleId1);
			proSchedule.setBody(body2);
			proSchedule.setAlertFlag(alertFlag2);
			list.add(proSchedule);
		}
		cursor.close();
		for (String eventId : deleteList) {
			delete(eventId);
		}
		return list;
	}
	/**
	 * 查询所有预约节目, 按事件起始时间倒序排列
	 * @return
	 */
	public List<ProgramSchedule> findByOutmoded() {
		List<ProgramSchedule> list = new ArrayList<ProgramSchedule>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Same query as findAll: all rows, largest beginTime first, with no condition on time.
		Cursor cursor = db.query("program_schedule", null, null, null, null,
				null, "beginTime DESC");
		List<String> deleteList = new ArrayList<String>();
		String eventId1,channelName2,programName2,programType2;
		String body2,alertFlag2;
		long beginTime1, endTime1;
		int scheduleId1;
		int eventIdKey,channelNameKey,programNameKey,programTypeKey,beginTimeKey,endTimeKey,scheduleIdKey;
		int bodyKey,alertFlagKey;
		// Logs the row count to standard output before scanning.
		System.out.println("findByOutmoded: cursor.getCount() = " + cursor.getCount());
		while (cursor.moveToNext()) {
			ProgramSchedule proSchedule = new ProgramSchedule();
			eventIdKey = cursor.getColumnIndex("eventId");
			channelNameKey = cursor.getColumnIndex("channelName");			
			programNameKey = cursor.getColumnIndex("programName");	
			programTypeKey = cursor.getColumnIndex("programType");
			beginTimeKey = cursor.getColumnIndex("beginTime");			
			endTimeKey = cursor.getColumnIndex("endTime");	
			scheduleIdKey = cursor.getColumnIndex("scheduleId");	
			bodyKey = cursor.getColumnIndex("body");	
			alertFlagKey = cursor.getColumnIndex("alertFlag");
			
			eventId1 = cursor.getString(eventIdKey);
			channelName2 = cursor.getString(channelNameKey);
			programName2 = cursor.getString(programNameKey);
			programType2 = cursor.getString(programTypeKey);
			beginTime1 = cursor.getLong(beginTimeKey);
			endTime1 = cursor.getLong(endTimeKey);
			scheduleId1 = cursor.getInt(scheduleIdKey);
			body2 = cursor.getString(bodyKey);
			alertFlag2 = cursor.getString(alertFlagKey);
			proSchedule.setEventId(eventId1);
			proSchedule.setChannelName(channelName2);
			proSchedule.setProgramName(programName2);
			proSchedule.setProgramType(programType2);
			proSchedule.setBeginTime(beginTime1);
			proSchedule.setEndTime(endTime1);
			proSchedule.setScheduleId(scheduleId1);
			proSchedule.setBody(body2);
			proSchedule.setAlertFlag(alertFlag2);
			list.add(proSchedule);
		}
		// The cursor is closed before any delete runs, since delete asks the helper for a writable
		// database of its own.
		cursor.close();
		System.out.println("findByOutmoded: deleteList = " + deleteList.size());
		for (String eventId : deleteList) {
			System.out.println("findByOutmoded: eventId = " + eventId);
			delete(eventId);
		}
		return list;
	}
	
	
	/**
	 * 查询未过期的预约节目, 即起始时间(秒)晚于当前时间的节目,
	 * 按事件起始时间倒序排列
	 * @return
	 */
	public List<ProgramSchedule> findByNotOutmoded() {
		List<ProgramSchedule> list = new ArrayList<ProgramSchedule>();
		List<String> deleteList = new ArrayList<String>();
		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// The bound value is whole seconds since the epoch, from integer division of
		// currentTimeMillis. Example: at 1,700,000,000,750 ms the argument is "1700000000", so a
		// row with beginTime 1700000000 is excluded by the strict > while one with 1700000001 is
		// returned.
		Cursor cursor = db.query("program_schedule", null, "beginTime > ?", new String[]{System.currentTimeMillis() / 1000 + ""}, null,
				null, "beginTime DESC");
		
		String eventId1,channelName2,programName2,programType2;
		String body2,alertFlag2;
		long beginTime1, endTime1;
		int scheduleId1;
		int eventIdKey,channelNameKey,programNameKey,programTypeKey,beginTimeKey,endTimeKey,scheduleIdKey;
		int bodyKey,alertFlagKey;
		// Logs how many rows passed the time filter.
		System.out.println("findByNotOutmoded: cursor.getCount() = " + cursor.getCount());
		while (cursor.moveToNext()) {
			ProgramSchedule proSchedule = new ProgramSchedule();
			eventIdKey = cursor.getColumnIndex("eventId");
			channelNameKey = cursor.getColumnIndex("channelName");			
			programNameKey = cursor.getColumnIndex("programName");	
			programTypeKey = cursor.getColumnIndex("programType");
			beginTimeKey = cursor.getColumnIndex("beginTime");			
			endTimeKey = cursor.getColumnIndex("endTime");	
			scheduleIdKey = cursor.getColumnIndex("scheduleId");	
			bodyKey = cursor.getColumnIndex("body");	
			alertFlagKey = cursor.getColumnIndex("alertFlag");
			
			eventId1 = cursor.getString(eventIdKey);
			channelName2 = cursor.getString(channelNameKey);
			programName2 = cursor.getString(programNameKey);
			programType2 = cursor.getString(programTypeKey);
			beginTime1 = cursor.getLong(beginTimeKey);
			endTime1 = cursor.getLong(endTimeKey);
			scheduleId1 = cursor.getInt(scheduleIdKey);
			body2 = cursor.getString(bodyKey);
			alertFlag2 = cursor.getString(alertFlagKey);
			proSchedule.setEventId(eventId1);
			proSchedule.setChannelName(channelName2);
			proSchedule.setProgramName(programName2);
			proSchedule.setProgramType(programType2);
			proSchedule.setBeginTime(beginTime1);
			proSchedule.setEndTime(endTime1);
			proSchedule.setScheduleId(scheduleId1);
			proSchedule.setBody(body2);
			proSchedule.setAlertFlag(alertFlag2);
			// Rows are appended in cursor order, so the result runs from the furthest-out
			// beginTime to the nearest.
			list.add(proSchedule);
		}
		cursor.close();
		System.out.println("findByNotOutmoded: deleteList.size() = " + deleteList.size());
		for (String eventId : deleteList) {
			System.out.println("findByNotOutmoded: eventId = " + eventId);
			delete(eventId);
		}
		return list;
	}
	
	
	/**
	 * 更新指定event ID的属性值
	 * @param id	:event ID
	 * @param colunmName	：列名
	 * @param colunmvalue　：属性值
	 */
	public void updateById(String id, String colunmName, String colunmvalue) {
		// colunmName is used as the column key as given and colunmvalue is stored as text; only
		// rows whose eventId equals id change, and when none match nothing is updated.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(colunmName, colunmvalue);
		db.update("program_schedule", values, "eventId = ?", new String[]{id});		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
