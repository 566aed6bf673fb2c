/*
 * Keeps a SQLite table of channels in which each row pairs a standard name with one alias and a
 * program number. The constructor fixes the database path under the app's data directory. On first
 * run it copies channel.db from the assets there and creates the table if the copy lacks it. Each
 * query or update opens the file read-write, does its work and closes it, so no connection is held
 * between calls. A version number is kept separately in the "database_channel" preferences.
 */
package com.vellatro.livevideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellatro.dvb.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataBaseChannel {
	
	private static final String CLS_TAG = "DataBaseChannel";
	private static final String DATA_DIR = "/data/data/";
	/**
	 * Static, so every construction rewrites it and all instances share one path.
	 */
	private static String dbSysPath;
	private static final String DB_NAME = "channel.db";
	private static final String TABLE_NAME = "channel";
	private Context context;

	public DataBaseChannel(Context context) {
		this.context = context;
		dbSysPath = DATA_DIR + context.getPackageName() + "/databases/"
				+ DB_NAME;
		createDatabase();
	}
	/**
	 * Works in two steps. The first query collects the standard name of each row whose alias or
	 * name equals the input. The second adds every alias of the last name found. For rows (A, X)
	 * and (A, Y), input "X" gives [A, X, Y]. No match gives an empty list.
	 */
	public ArrayList<String> queryChannelName(String channelName){
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase sqldb = getDatabase();
		Cursor cursor = sqldb.query(TABLE_NAME, new String[]{"prog_num","name"}, "alias=? or name=?", new String[]{channelName,channelName}, null, null, null);
		String name = null;
		
		while(cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
			list.add(name);//add standard name first
			Common.Logd(CLS_TAG, "name:"+name);
		}
		// A null name means the first query matched nothing, so the alias lookup is skipped.
		if(null != name) {
			Cursor cursor2 = sqldb.query(TABLE_NAME, new String[]{"alias"}, "name=?", new String[]{name}, null, null, null);
			while(cursor2.moveToNext()) {
				name = cursor2.getString(cursor2.getColumnIndex("alias"));
				list.add(name);
			}
			cursor2.close();
			Common.Logd(CLS_TAG, "list:"+list);
		}
		cursor.close();
		sqldb.close();
		return list; 
	}
	
	/**
	 * Returns the standard name of the last matching row, or null if no alias or name matches.
	 */
	public String queryStandardChannelName(String channelName){
		SQLiteDatabase sqldb = getDatabase();
		Cursor cursor = sqldb.query(TABLE_NAME, new String[]{"prog_num","name"}, "alias=? or name=?", new String[]{channelName,channelName}, null, null, null);
		String name = null;
		
		while(cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
			Common.Logd(CLS_TAG, "standard name:"+name);
		}
		cursor.close();
		sqldb.close();
		return name; 
	}
	
	/**
	 * Matches on alias only, then sets prog_num on every row that has the resolved standard name,
	 * so all aliases of a channel share one number.
	 */
	public void updateProgramNum(String channelName,int programNum){
		SQLiteDatabase sqldb = getDatabase();
		Cursor cursor = sqldb.query(TABLE_NAME, new String[]{"prog_num","name"}, "alias=?", new String[]{channelName}, null, null, null);
		String name = null;
		while(cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
			Log.e(CLS_TAG, "query------->频道名称："+name);
		}
		if(null != name) {
			
			ContentValues cValues = new ContentValues();
			cValues.put("prog_num", programNum);
			sqldb.update(TABLE_NAME, cValues, "name=?", new String[]{name });
		}
		cursor.close();
		sqldb.close();
	}
	
	/**
	 * Each map key is a standard name; one row with prog_num 0 is inserted for each alias in its
	 * list. An insert that returns -1 is logged, and the loop goes on with the next alias.
	 */
	public void insert(HashMap<String, ArrayList<String>> map){
		int count = 0;
		SQLiteDatabase sqldb = getDatabase();
		ArrayList<String> al;
		for (Iterator<Map.Entry<String, ArrayList<String>>> iter=map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, ArrayList<String>> me = iter.next();
			String key = me.getKey();
			al = me.getValue();
			for(int i = 0 ; i < al.size() ; i++){
				ContentValues cValues = new ContentValues();
				cValues.put("prog_num", 0);
				cValues.put("name", key);
				cValues.put("alias", al.get(i));	
				Log.e("insert", key+":"+al.get(i));
				long s = sqldb.insert(TABLE_NAME, null, cValues);
				if(s==-1)
					Common.Logv(CLS_TAG, "db insert wrong!");
			}
			count+=al.size();
		}
		Log.e("insert", "--insert--"+count);
		sqldb.close();
	}
	
	/**
	 * count(*) always yields exactly one row, so a single moveToNext positions the cursor on the
	 * result.
	 */
	public long getDbCount(){ 
		SQLiteDatabase sqldb = getDatabase();
		Cursor cursor = sqldb.rawQuery("select count(*) from "+TABLE_NAME, null);
		cursor.moveToNext();
		long temp = cursor.getLong(0);
		cursor.close();
		sqldb.close();
		return temp;
	}
	
	public void clearTable(){
		SQLiteDatabase sqldb = getDatabase();
		sqldb.execSQL("DELETE FROM "+TABLE_NAME);
		// Resets the AUTOINCREMENT counter kept in sqlite_sequence, so the next inserted _id
		// starts again at 1.
		sqldb.execSQL("update sqlite_sequence set seq=0 where name='"+TABLE_NAME+"'"); //set PRIMARY KEY=1
		sqldb.close();
	}
	
	public void saveVersion(Context ctx,int version){
		SharedPreferences settings = ctx.getSharedPreferences("database_channel", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("version", version);
		// commit writes synchronously, so getVersion sees the new value as soon as this returns.
		editor.commit();
	}
	
	public int getVersion(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences("database_channel",Context.MODE_PRIVATE);
		// Returns 0 when no version has been saved.
		int version = sp.getInt("version", 0);
		return version;
	}
	
	/**
	 * The table is created with IF NOT EXISTS after the copy, so a copied database that already
	 * has the table keeps its rows. If the asset cannot be opened, openOrCreateDatabase still
	 * produces a file holding an empty table.
	 */
	private void createDatabase() {
		File file = new File(dbSysPath);
		if (file.exists()) {
			Log.e(CLS_TAG, "exists:" + dbSysPath);
		} else {
			// The databases directory may not exist yet, and FileOutputStream cannot create the
			// file without it.
			file.getParentFile().mkdirs();
			Log.e(CLS_TAG, "create:" + dbSysPath);
			copyDataBase(dbSysPath);
			//init table
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbSysPath, null);
			String sql = "CREATE TABLE if not exists "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "prog_num INTEGER, name TEXT, alias TEXT);";
			db.execSQL(sql);
			db.close();
		}
	}
	
	private SQLiteDatabase getDatabase() {
		// Opens without the create flag, so it relies on the file that createDatabase made in the
		// constructor.
		return SQLiteDatabase.openDatabase(dbSysPath, null,SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1 at end of stream; an IOException is only
	 * printed.
	 */
	private void copyDataBase(String sysdb) {
		try {
			// 打开当前应用包下面的Assets中的db文件的输入流
			InputStream in = context.getAssets().open(DB_NAME);
			// 构建到目标数据库文件路径的输出流
			OutputStream out = new FileOutputStream(sysdb);
			// 将Assets中的db文件拷贝到数据库存放目录下
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
				Log.e(CLS_TAG, "length:" + length);
			}

			out.flush();
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
