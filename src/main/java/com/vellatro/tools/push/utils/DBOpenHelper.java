package com.vellatro.tools.push.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * The push database (name and version from R.raw.pushdb): reminders and push messages with their
 * senders, the tables of Utils.CREATE_ALL_TABLE_SQL.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private String name;

	public DBOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.name = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : Utils.CREATE_ALL_TABLE_SQL) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	public boolean deleteDatabase(Context context) {
		close();
		return context.deleteDatabase(name);
	}
}
