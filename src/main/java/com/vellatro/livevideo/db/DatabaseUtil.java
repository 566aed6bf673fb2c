/*
 * Keeps movie records for three lists (favourites, watch history and an "often watch" list) in one
 * SQLite database, one table per list. Every public method turns an integer type constant into a
 * table name and column names through a switch, then reads or writes through one static helper
 * that the first constructor builds. Queries sort on _id descending, so rows come newest first and
 * the last cursor row is the oldest; the history cap and the often_watch trimming rely on that. An
 * unknown type makes a method return early with an empty list, -2, -1 or false.
 */
package com.vellatro.livevideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：ICast类型的表
 */
public class DatabaseUtil {
	/**
	 * Type constants that every switch below uses to pick a table; any other value gives the
	 * early-return result.
	 */
	public static final int FAVOURITE_TYPE = 0x0001;
	public static final int HISTORY_TYPE = 0x0002;
	public static final int OFTEN_WATCH_TYPE = 0x0003;
	
	/**
	 * Equal to the lowest and highest of the three type constants.
	 */
	public static final int ICAST_TABLE_TYPE_BEGIN = 1;
	public static final int ICAST_TABLE_TYPE_END = 3;
	
	/**
	 * Static, so every DatabaseUtil instance shares one helper and one database connection; it is
	 * built from the Context of the first instance.
	 */
	private static IcastSqliteHelper sqliteHelper = null;

	// 数据库名称
	private static final String DATABASE_NAME = "icast.db";
	/**
	 * onUpgrade does nothing, so raising this number alone leaves existing tables unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	
	// 表名
	private static final String FAVOURITE_TABLE_NAME = "favorite";
	/**
	 * All three tables name their key "_id", which is why queries on any table can order by
	 * FAVOURITE_FIELD_ID.
	 */
	private static final String FAVOURITE_FIELD_ID = "_id";
	public static final String FAVOURITE_FIELD_MOVIE_ID = "movie_id";
	public static final String FAVOURITE_FIELD_MOVIE_NAME = "movie_name";	
	public static final String FAVOURITE_FIELD_MOVIE_IMAGE = "movie_image_url";

	private static final String HISTORY_TABLE_NAME = "history";
	private static final String HISTORY_FIELD_ID = "_id";
	public static final String HISTORY_FIELD_MOVIE_ID = "movie_id";
	public static final String HISTORY_FIELD_MOVIE_NAME = "movie_name";
	public static final String HISTORY_FIELD_MOVIE_IMAGE = "movie_image_url";

	private static final String OFTEN_WATCH_TABLE_NAME = "often_watch";
	private static final String OFTEN_WATCH_FIELD_ID = "_id";
	public static final String OFTEN_WATCH_FIELD_MOVIE_TIME = "movie_time";
	public static final String OFTEN_WATCH_FIELD_MOVIE_PLAY_NUMBER = "movie_play_number";
	public static final String OFTEN_WATCH_FIELD_MOVIE_NAME = "movie_name";
	public static final String OFTEN_WATCH_FIELD_MOVIE_IMAGE = "movie_image_url";

	/**
	 * Table-independent keys used in the maps that query returns; their values match each table's
	 * column names.
	 */
	public static final String FIELD_MOVIE_ID = "movie_id";
	public static final String FIELD_MOVIE_NAME = "movie_name";
	public static final String FIELD_MOVIE_TIME = "movie_time";
	public static final String FIELD_MOVIE_IMAGE = "movie_image_url";

	// 最大限制
	private static final int MAX_HISTORY_RECORD = 10;
	/**
	 * often_watch trims at 30 or more rows before an insert, as history trims at 10 or more.
	 */
	private static final int MAX_OFTEN_WATCH_RECORD = 30;

	private Context mContext;

	// 构造函数
	public DatabaseUtil(Context context) {
		super();
		mContext = context;
		
		// Later instances reuse the helper and ignore their own Context for it.
		if (sqliteHelper == null) {
			sqliteHelper = new IcastSqliteHelper(mContext);
		}
	}
	// 查询所有
	public List<HashMap<String, String>> query(int type) {

		// Returned empty for an unknown type or an empty table.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		String tableName = "";
		String filedMovieId = "";
		String filedMovieName = "";
		String filedMovieImage = "";
		String filedMovieTime = "";
		String filedMoviePlayNumber = "";
		boolean isOftenWatch = false;
		switch (type) {
		case FAVOURITE_TYPE:		
			tableName = FAVOURITE_TABLE_NAME;
			filedMovieId = FAVOURITE_FIELD_MOVIE_ID;
			filedMovieName = FAVOURITE_FIELD_MOVIE_NAME;
			filedMovieImage = FAVOURITE_FIELD_MOVIE_IMAGE;
			break;
		case HISTORY_TYPE:		
			tableName = HISTORY_TABLE_NAME;
			filedMovieId = HISTORY_FIELD_MOVIE_ID;
			filedMovieName = HISTORY_FIELD_MOVIE_NAME;
			filedMovieImage = HISTORY_FIELD_MOVIE_IMAGE;
			break;
		// often_watch has no movie_id column, so filedMovieId stays empty and the isOftenWatch
		// branch never reads it.
		case OFTEN_WATCH_TYPE:		
			tableName = OFTEN_WATCH_TABLE_NAME;
			filedMovieName = OFTEN_WATCH_FIELD_MOVIE_NAME;
			filedMovieImage = OFTEN_WATCH_FIELD_MOVIE_IMAGE;
			filedMovieTime = OFTEN_WATCH_FIELD_MOVIE_TIME;
			filedMoviePlayNumber = OFTEN_WATCH_FIELD_MOVIE_PLAY_NUMBER;
			isOftenWatch = true;
			break;
		default:
			return list;
		}
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		// An empty selection and null columns return every row and column, newest first.
		Cursor cursor = db.query(tableName, null, "", null, null,
				null, " "+ FAVOURITE_FIELD_ID +" desc");
		HashMap<String, String> map = null;
		if (cursor.getCount() > 0) {
			// often_watch maps hold time, name, image and play number; the other tables give id,
			// name and image.
			if(isOftenWatch){
				while (cursor.moveToNext()) {
					map = new HashMap<String, String>();
					String filedMovieTimeStr = cursor.getString(cursor
							.getColumnIndex(filedMovieTime));
					String filedMovieNameStr = cursor.getString(cursor
							.getColumnIndex(filedMovieName));
					String filedMovieImageStr = cursor.getString(cursor
							.getColumnIndex(filedMovieImage));
					String filedMoviePlayNumberStr = cursor.getString(cursor
							.getColumnIndex(filedMoviePlayNumber));

					map.put(FIELD_MOVIE_TIME, filedMovieTimeStr);
					map.put(FIELD_MOVIE_NAME, filedMovieNameStr);
					map.put(FIELD_MOVIE_IMAGE, filedMovieImageStr);
					map.put(OFTEN_WATCH_FIELD_MOVIE_PLAY_NUMBER, filedMoviePlayNumberStr);

					list.add(map);
				}
			}else{
				while (cursor.moveToNext()) {
					map = new HashMap<String, String>();
					String filedMovieIdStr = cursor.getString(cursor
							.getColumnIndex(filedMovieId));
					String filedMovieNameStr = cursor.getString(cursor
							.getColumnIndex(filedMovieName));
					String filedMovieImageStr = cursor.getString(cursor
							.getColumnIndex(filedMovieImage));

					map.put(FIELD_MOVIE_ID, filedMovieIdStr);
					map.put(FIELD_MOVIE_NAME, filedMovieNameStr);
					map.put(FIELD_MOVIE_IMAGE, filedMovieImageStr);

					list.add(map);
				}
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	// often_watch 表以影片名称判定重复，重复时更新记录
	public long insertAndUpdate(ContentValues contentValues, int type) {
		// Stays -2 for an unknown type; otherwise it becomes the update's row count or the
		// insert's new row id, which SQLiteDatabase.insert returns as -1 on failure.
		long res = -2; // 往某表中插入错误
		String tableName = "";
		String checkFieldName = "";

		switch (type) {
		case FAVOURITE_TYPE:
			tableName = FAVOURITE_TABLE_NAME;
			checkFieldName = FAVOURITE_FIELD_MOVIE_ID;
			break;
		case HISTORY_TYPE:
			tableName = HISTORY_TABLE_NAME;
			checkFieldName = HISTORY_FIELD_MOVIE_ID;
			break;
		case OFTEN_WATCH_TYPE:
			tableName = OFTEN_WATCH_TABLE_NAME;
			checkFieldName = OFTEN_WATCH_FIELD_MOVIE_NAME;
			break;

		default:
			return res;
		}
		// getReadableDatabase normally returns the same writable database as getWritableDatabase,
		// which the delete, update and insert below depend on.
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, null, "", null, null, null,
				" " + FAVOURITE_FIELD_ID + " desc");
		// 达到30条时删除最旧的记录，直到少于30条
		if (OFTEN_WATCH_TYPE == type) {
			// Each pass deletes by the oldest row's movie name, which removes every row with that
			// name, then queries again because the old cursor does not reflect the delete. Example
			// with unique names: 31 rows, then 30, then 29, and the loop stops, so the insert
			// brings the table to 30.
			while (cursor.getCount() >= MAX_OFTEN_WATCH_RECORD) {
				cursor.moveToLast();
				String movieName = cursor.getString(cursor
						.getColumnIndex(checkFieldName));
				String whereClause = checkFieldName + "=?";
				String[] whereValue = { movieName };
				db.delete(tableName, whereClause, whereValue);
				cursor.close();
				cursor = db.query(tableName, null, "", null, null, null,
						" " + FAVOURITE_FIELD_ID + " desc");
			}
			// After the loop the cursor may be a re-queried one, so it is moved to its first row
			// before scanning.
			cursor.moveToFirst();
			String movieNameValue = (String) contentValues.get(checkFieldName);
			// Scans newest to oldest. The first row whose name equals the incoming name causes an
			// update of every row with that name using all the given values, and the method
			// returns that row count without inserting. If contentValues holds no movie_name,
			// nothing matches and a new row is inserted.
			if (cursor.getCount() > 0) {
				do {
					String tmpMovieName = cursor.getString(cursor
							.getColumnIndex(checkFieldName));
					if (movieNameValue != null && tmpMovieName != null
							&& movieNameValue.equals(tmpMovieName)) {
						String whereClause = checkFieldName + "=?";
						String[] whereValue = { movieNameValue };
						res = db.update(OFTEN_WATCH_TABLE_NAME, contentValues,
								whereClause, whereValue);
						if (!cursor.isClosed()) {
							cursor.close();
						}
						return res;
					}
				} while (cursor.moveToNext());
			}
		} else {
			// 达到10条时删除最旧的一条记录
			if (HISTORY_TYPE == type) {
				// Deletes only the single oldest row by _id. Example: ids 5 to 14 (10 rows) lose
				// id 5, the insert adds id 15, and the count stays at 10. Favourites are inserted
				// with no cap and no duplicate check.
				if (cursor.getCount() >= MAX_HISTORY_RECORD) {
					cursor.moveToLast();
					String movieId = cursor.getString(cursor
							.getColumnIndex(HISTORY_FIELD_ID));
					String whereClause = HISTORY_FIELD_ID + "=?";
					String[] whereValue = { movieId };
					db.delete(tableName, whereClause, whereValue);
				}
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}		
		// Reached for favourite and history, and for often_watch when no row has the incoming
		// name.
		res = db.insert(tableName, null, contentValues);
		return res;
	}

	/**
	 * Same history cap as insertAndUpdate, but often_watch is not accepted here and returns -2.
	 */
	public long insert(ContentValues contentValues, int type) {
		long res = -2; // 往某表中插入错误
		String tableName = "";
		String checkFieldName = "";

		switch (type) {
		case FAVOURITE_TYPE:
			tableName = FAVOURITE_TABLE_NAME;
			checkFieldName = FAVOURITE_FIELD_MOVIE_ID;
			break;
		case HISTORY_TYPE:
			tableName = HISTORY_TABLE_NAME;
			checkFieldName = HISTORY_FIELD_MOVIE_ID;
			break;
		default:
			return res;
		}
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, null, "", null, null, null,
				" " + FAVOURITE_FIELD_ID + " desc");
		// 达到10条时删除最旧的一条记录
		if (HISTORY_TYPE == type) {
			if (cursor.getCount() >= MAX_HISTORY_RECORD) {
				cursor.moveToLast();
				String movieId = cursor.getString(cursor
						.getColumnIndex(HISTORY_FIELD_ID));
				String whereClause = HISTORY_FIELD_ID + "=?";
				String[] whereValue = { movieId };
				db.delete(tableName, whereClause, whereValue);
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		res = db.insert(tableName, null, contentValues);
		return res;
	}

	/**
	 * For often_watch the movieId argument is compared with movie_name, not an id. Both branches
	 * delete every matching row and return the number removed.
	 */
	public long delete(String movieId, int type) {

		String tableName = "";
		String checkFieldName = "";
		long res = -1;

		switch (type) {
		case FAVOURITE_TYPE:
			tableName = FAVOURITE_TABLE_NAME;
			checkFieldName = FAVOURITE_FIELD_MOVIE_ID;
			break;
		case HISTORY_TYPE:
			tableName = HISTORY_TABLE_NAME;
			checkFieldName = HISTORY_FIELD_MOVIE_ID;
			break;
		case OFTEN_WATCH_TYPE:
			tableName = OFTEN_WATCH_TABLE_NAME;
			checkFieldName = OFTEN_WATCH_FIELD_MOVIE_NAME;
			break;
		default:
			return res;
		}

		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		if (OFTEN_WATCH_TYPE == type) {
			String whereClause = checkFieldName + "=?";
			String[] whereValue = { movieId };

			res = db.delete(tableName, whereClause, whereValue);
		} else {
			String whereClause = checkFieldName + "=?";
			String[] whereValue = { movieId };

			res = db.delete(tableName, whereClause, whereValue);
		}
		return res;
	}

	/**
	 * A null where clause deletes every row of the chosen table; the row count is returned.
	 */
	public long deleteAll(int type) {

		long res = -1; // 删除错误
		String tableName = "";

		switch (type) {
		case FAVOURITE_TYPE:
			tableName = FAVOURITE_TABLE_NAME;
			break;
		case HISTORY_TYPE:
			tableName = HISTORY_TABLE_NAME;
			break;
		case OFTEN_WATCH_TYPE:
			tableName = OFTEN_WATCH_TABLE_NAME;
			break;
		default:
			return res;
		}

		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		res = db.delete(tableName, null, null);
		return res;
	}

	// 通过影片的 name 来查找播放次数
	public int getNumberByName(String name) {
		// Scans all often_watch rows newest first and takes the play number of the first row whose
		// name matches. The result stays "0" when nothing matches or when either name is null or
		// empty.
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor cursor = db.query(OFTEN_WATCH_TABLE_NAME, null, "", null, null,
				null, " " + OFTEN_WATCH_FIELD_ID + " desc");
		String num = "0";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String movieName = cursor.getString(cursor
						.getColumnIndex(OFTEN_WATCH_FIELD_MOVIE_NAME));
				if (movieName != null && name != null && !"".equals(movieName)
						&& !"".equals(name)) {
					if (movieName.equals(name)) {
						num = cursor.getString(cursor
								.getColumnIndex(OFTEN_WATCH_FIELD_MOVIE_PLAY_NUMBER));
						break;
					}
				}
			} while (cursor.moveToNext());
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}
		// The column is text, so Integer.parseInt throws NumberFormatException if the stored value
		// is null or not a decimal integer.
		return Integer.parseInt(num);
	}

	public int getTimeByName(String name) {
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor cursor = db.query(OFTEN_WATCH_TABLE_NAME, null, "", null, null,
				null, " " + OFTEN_WATCH_FIELD_ID + " desc");
		String time = "0";
		if (cursor.getCount() > 0) {
			// A fresh cursor starts before the first row, so moveToNext alone visits every row,
			// including the first.
			while (cursor.moveToNext()) {
				String movieName = cursor.getString(cursor
						.getColumnIndex(OFTEN_WATCH_FIELD_MOVIE_NAME));
				if (movieName != null && name != null && !"".equals(movieName)
						&& !"".equals(name)) {
					if (movieName.equals(name)) {
						time = cursor.getString(cursor
								.getColumnIndex(OFTEN_WATCH_FIELD_MOVIE_TIME));
						break;
					}
				}
			}
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}
		// Same parsing rule as getNumberByName: the stored movie_time must be a decimal integer
		// string.
		return Integer.parseInt(time);
	}

	//判断记录是否已经存在
	public boolean movieIsExist(String movieId,int type){
		boolean result = false;
		String tableName = "";
		String checkFieldName = "";

		switch (type) {
		case FAVOURITE_TYPE:
			tableName = FAVOURITE_TABLE_NAME;
			checkFieldName = FAVOURITE_FIELD_MOVIE_ID;
			break;
		case HISTORY_TYPE:
			tableName = HISTORY_TABLE_NAME;
			checkFieldName = HISTORY_FIELD_MOVIE_ID;
			break;
		case OFTEN_WATCH_TYPE:
			tableName = OFTEN_WATCH_TABLE_NAME;
			checkFieldName = OFTEN_WATCH_FIELD_MOVIE_NAME;
			break;
		default:
			return result;
		}

		// For often_watch the lookup value is a movie name. The query filters on that column with
		// a bound argument, and any match, even a duplicate, gives true.
		String[] whereValue = { movieId };
		String whereClause = checkFieldName + "=?";
		SQLiteDatabase db = sqliteHelper.getReadableDatabase();
		Cursor cursor = db.query(tableName, null, whereClause, whereValue, null, null,
				" " + FAVOURITE_FIELD_ID + " desc");
		if (cursor.getCount() >= 1) {
			result = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Non-static inner helper; SQLiteOpenHelper calls onCreate only when the database file does
	 * not exist yet.
	 */
	private class IcastSqliteHelper extends SQLiteOpenHelper {

		public IcastSqliteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public IcastSqliteHelper(Context context) {
			this(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * 表创建顺序 根据 DatabaseUtil.FAVOURITE_TYPE,... 设置的顺序依次升序创建
		 */
		// 创建数据表
		public void onCreate(SQLiteDatabase db) {

			// 创建 favourite 表
			String create_favourite_tablename = "Create table "
					+ FAVOURITE_TABLE_NAME + "(" + FAVOURITE_FIELD_ID
					+ " integer primary key autoincrement,"
					+ FAVOURITE_FIELD_MOVIE_ID + " text, "
					+ FAVOURITE_FIELD_MOVIE_NAME + " text, "
					+ FAVOURITE_FIELD_MOVIE_IMAGE + " text);";
			// Favourite and history tables have the same layout: an autoincrement _id plus text
			// columns for movie id, name and image.
			db.execSQL(create_favourite_tablename);

			// 创建 history 表
			String history_favourite_tablename = "Create table "
					+ HISTORY_TABLE_NAME + "(" + HISTORY_FIELD_ID
					+ " integer primary key autoincrement,"
					+ HISTORY_FIELD_MOVIE_ID + " text, "
					+ HISTORY_FIELD_MOVIE_NAME + " text, "
					+ HISTORY_FIELD_MOVIE_IMAGE + " text);";
			db.execSQL(history_favourite_tablename);

			// 创建 often_watch 表
			String often_watch_tablename = "Create table "
					+ OFTEN_WATCH_TABLE_NAME + "("
					+ OFTEN_WATCH_FIELD_ID
					+ " integer primary key autoincrement,"
					+ OFTEN_WATCH_FIELD_MOVIE_TIME + " text, "
					+ OFTEN_WATCH_FIELD_MOVIE_PLAY_NUMBER + " text, "
					+ OFTEN_WATCH_FIELD_MOVIE_NAME + " text, "
					+ OFTEN_WATCH_FIELD_MOVIE_IMAGE + " text);";
			// Play number and time are stored as text and converted with Integer.parseInt on read.
			// Because onUpgrade is empty, a schema change here reaches only new installs unless
			// upgrade code is added.
			db.execSQL(often_watch_tablename);
		}

		// 对数据库进行升级处理
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Do nothing
		}
	}
}
