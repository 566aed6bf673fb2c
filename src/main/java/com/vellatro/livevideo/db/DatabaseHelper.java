/*
 * Opens the app's SQLite database and keeps its schema current. On construction it copies a
 * bundled asset into the database path when no database file exists yet. It then creates every
 * table at the version 4 layout and opens the database through the helper, so the standard version
 * check can call onUpgrade. onUpgrade chains the steps 1→2, 2→3 and 3→4, each handing on to the
 * next by raising oldVersion. The last step rewrites edit_table rows with values joined from
 * dvb_channel and often_watch. DATABASE_DIR is static and set in the constructor, so every path
 * built here depends on a constructor having run first.
 */
package com.vellatro.livevideo.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellatro.livevideo.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("SdCardPath")
public class DatabaseHelper extends SQLiteOpenHelper {
	static final String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; a lower stored version
	 * routes into onUpgrade.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "icast.db";
	/**
	 * Directory of the database file with a trailing separator; both the main database path and
	 * tmp.db are built from it.
	 */
	private static String DATABASE_DIR;
	private Context context;
	private static DatabaseHelper mInstance = null;

	/**
	 * Synchronized so two threads cannot both see null and build two helpers; later calls ignore
	 * their context and return the first instance.
	 */
	static synchronized DatabaseHelper getInstance(Context context) {
		LogUtil.debug(TAG, "inner DatabaseHelper getInstance()");
		if (mInstance == null) {
			mInstance = new DatabaseHelper(context);
		}
		return mInstance;
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// Must be set before createDefaultDatabase, which builds its file path from it.
		DATABASE_DIR = context.getDatabasePath(DATABASE_NAME).getParent() + File.separator;
		createDefaultDatabase();
		// Opening here runs the version check at once, so any upgrade happens during construction
		// rather than on first use.
		getReadableDatabase();
	}

	/**
	 * Empty because the tables are created directly by createDefaultDatabase before the helper
	 * opens the file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.debug(TAG, "inner DatabaseHelper onUpgrade() : oldVer = "+oldVersion +", newVer = " +newVersion);
		// Each step increments oldVersion so one call can run several steps in a row: old 1 and
		// new 4 runs all three steps, while old 3 runs only the last.
		if(oldVersion == 1) {
			updateDatabaseTo2(db);
			oldVersion++;
		}
		if(oldVersion == 2) {
			updateDatabase2To3(db);
			oldVersion++;
		}
		// The final step also requires the target to be exactly 4, so any other target skips it.
		if(oldVersion == 3 && newVersion == 4) {
			updateDatabase3To4(db);
		}
	}

	/**
	 * @describe  3 >> 4
	 */
	private void updateDatabase3To4(SQLiteDatabase db) {
		LogUtil.debug(TAG, "updateDatabase3To4()");
		db.execSQL(SmitSqls.createIpChannelSql);

		// Columns must exist before migrateData3To4 runs, because it writes them into each row;
		// rows with no match keep the defaults from these statements.
		db.execSQL(SmitSqls.alterEditTableAddColumnOid);
		db.execSQL(SmitSqls.alterEditTableAddColumnPlayTimes);
		db.execSQL(SmitSqls.alterEditTableAddColumnScore);
		db.execSQL(SmitSqls.alterEditTableAddColumnWatchTime);
		migrateData3To4(db);
	}

	/**
	 * 3 to 4时 数据库缓存数据迁移
	 */
	private void migrateData3To4(SQLiteDatabase db) {
		LogUtil.debug(TAG, "migrateData3To4~~");
		// Rows are read after the new columns exist, so each edit_table row already carries its
		// defaults and is written back whole.
		List<ContentValues> hyChannelList = loadTableData(db, Tables.EditTable.tableName);
		List<ContentValues> dvbChannelList = loadTableData(db, Tables.DVBChannel.tableName);
		List<ContentValues> oftenwatchList = loadTableData(db, Tables.OftenWatch.tableName);

		// dvbChannel通过组合标准化格式索引,方便后面edit_table去匹配
		Map<String, ContentValues> dvbChannelMap = new HashMap<String, ContentValues>();
		for (Iterator iterator = dvbChannelList.iterator(); iterator.hasNext();) {
			ContentValues cv = (ContentValues) iterator.next();
			// The key is _index and channel name joined by '#', so index 5 and name News give
			// "5#News"; a missing value becomes the text null. A later row with the same key
			// replaces an earlier one.
			String key = ""+cv.getAsString(Tables.DVBChannel.index) + "#"+cv.getAsString(Tables.DVBChannel.channelName);
			dvbChannelMap.put(key, cv);
		}

		// 2.oftenwatch映射到map索引方便后面edit_table去匹配
		Map<String, ContentValues> oftenwatchMap = new HashMap<String, ContentValues>();
		for (Iterator iterator = oftenwatchList.iterator(); iterator.hasNext();) {
			ContentValues cv = (ContentValues) iterator.next();
			// Keyed by movie_name, which is matched against edit_table channel names; for
			// duplicate names the last row read wins.
			String key = cv.getAsString(Tables.OftenWatch.movie_name);
			oftenwatchMap.put(key, cv);
		}

		// 遍历edit_table，模拟sql语句重构
		for (Iterator iterator = hyChannelList.iterator(); iterator.hasNext();) {
			ContentValues cv = (ContentValues) iterator.next();
			String name = cv.getAsString(Tables.EditTable.channelName);
			String dvbChannelKey = ""+cv.getAsString(Tables.EditTable.index) + "#"+name;
			ContentValues dvbChannel = dvbChannelMap.get(dvbChannelKey);
			// 无对应dvb_channel时保留oid默认值
			if (dvbChannel != null) {
				cv.put(Tables.EditTable.oid, dvbChannel.getAsInteger(Tables.DVBChannel.id));
			}

			ContentValues oftenwatch = oftenwatchMap.get(name);
			// often_watch stores these as text; getAsInteger parses the text and yields null when
			// it is not a number, and then the row keeps its defaults.
			Integer playNumber = oftenwatch == null ? null : oftenwatch.getAsInteger(Tables.OftenWatch.movie_play_number);
			Integer movieTime = oftenwatch == null ? null : oftenwatch.getAsInteger(Tables.OftenWatch.movie_time);
			if(playNumber != null && movieTime != null) {
				int playTimes = playNumber;
				int watchTime = movieTime*60; // 需要转换为秒
				// Each play counts as 1200 seconds: 3 plays and 10 minutes give watchTime 600 and
				// score 3*1200+600 = 4200.
				int score = playTimes*1200+watchTime;
				cv.put(Tables.EditTable.playTimes, playTimes);
				cv.put(Tables.EditTable.watchTime, watchTime);
				cv.put(Tables.EditTable.score, score);
			}
			// 遍历更新数据库表
			db.update(Tables.EditTable.tableName, cv, Tables.EditTable.id+"=?", new String[] {cv.getAsString(Tables.EditTable.id)});
		}
	}

	/**
	 * @describe  2 >> 3
	 */
	private void updateDatabase2To3(SQLiteDatabase db) {
		LogUtil.debug(TAG, "updateDatabase2To3()");
		db.execSQL(
				SmitSqls.createDvbChannelSql
		);
		// Creates edit_table without the four columns that the 3→4 step adds.
		db.execSQL(SmitSqls.createEditTableSql_v3);
	}

	/**
	 * Runs only when no database file exists. The asset is copied first, and because each create
	 * statement uses if not exists, the statements then add any table the copy lacks. If the copy
	 * fails, openOrCreateDatabase still makes an empty file and all tables are created in it.
	 */
	private void createDefaultDatabase() {
		String dbSysPath = DATABASE_DIR + DATABASE_NAME;
		File file = new File(dbSysPath);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			LogUtil.debug(TAG, "create:" + dbSysPath);
			copyDataBase(dbSysPath);

			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					dbSysPath, null);
			db.execSQL(
					SmitSqls.createFavouriteSql
			);
			db.execSQL(
					SmitSqls.createHistorySql
			);
			db.execSQL(
					SmitSqls.createOftenWatchSql
			);
			db.execSQL(
					SmitSqls.createAliasTableSql
			);
			db.execSQL(
					SmitSqls.createDvbChannelSql
			);
			db.execSQL(SmitSqls.createIpChannelSql);
			// Fresh installs get the version 4 edit_table directly; its four newer columns have no
			// default here, unlike the ones added during upgrade.
			db.execSQL(SmitSqls.createEditTableSql_v4);
			db.close();
		}
	}

	/**
	 * @describe  1 >> 2
	 */
	private void updateDatabaseTo2(SQLiteDatabase db) {
		LogUtil.debug(TAG, "updateDatabaseTo2()");
		List<ContentValues> list = new ArrayList<ContentValues>();
		String dbSysPath = DATABASE_DIR + "tmp.db";
		File file = new File(dbSysPath);
		// When tmp.db already exists, the whole step is skipped, including the often_watch column
		// changes.
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				LogUtil.debug(TAG, "create:" + dbSysPath);
				copyDataBase(dbSysPath);
				SQLiteDatabase tmpDB = SQLiteDatabase.openOrCreateDatabase(dbSysPath, null);
				// Reads the channel table of the copied asset; the alias table in the main
				// database has the same name, so its rows are inserted unchanged.
				List<ContentValues> res = loadTableData(tmpDB,"channel");
				tmpDB.close();
				// create a new alias_channel table
				db.execSQL(
						SmitSqls.createAliasTableSql
				);
				// Existing alias rows are cleared only when the asset supplies replacements.
				if (res.size() > 0)
					db.execSQL(SmitSqls.clearAliasTableDataSql);
				for (ContentValues cv : res) {
					db.insert(Tables.AliasTable.tableName, null, cv);
				}

				db.execSQL(SmitSqls.oftenWatchAlterlastRecordTimeSql);
				db.execSQL(SmitSqls.oftenWatchAlterRecordScoreSql);
			} catch ( Exception e) {
				// Any failure is printed and swallowed, so onUpgrade carries on with the next
				// step.
				e.printStackTrace();
			}
		}
	}

	private List<ContentValues> loadTableData(SQLiteDatabase db, String tableName) {
		LogUtil.debug(TAG, "loadTableData : " + tableName);
		List<ContentValues> result = new ArrayList<ContentValues>();
		// This is a distinct query over all columns. Values are kept only for text and integer
		// columns, with integers read as int, so null, real and blob columns are absent from the
		// map.
		Cursor cursor = db.query(true, tableName, null, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			ContentValues m = new ContentValues();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String name = cursor.getColumnName(i);
				if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
					m.put(name, cursor.getString(i));
				} else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
					m.put(name, cursor.getInt(i));
				}
			}
			result.add(m);
		}
		cursor.close();
		return result;
	}

	/**
	 * Streams the asset with the database's name to dstPath in 1 KB chunks; an IOException is
	 * printed and not rethrown, so callers continue with whatever file exists.
	 */
	private void copyDataBase(String dstPath) {
		try {
			InputStream input = context.getAssets().open(DATABASE_NAME);
			OutputStream output = new FileOutputStream(dstPath);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
