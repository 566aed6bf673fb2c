/*
 * Wraps the shared DatabaseHelper with map-based query, insert, update and delete calls. init must
 * run once before getInstace, which otherwise returns null. Each call fetches the database from
 * the helper and turns an equality map into a "1=1 and col=?" clause through parseMap. Query
 * results come back as string maps, and exceptions are printed and turned into an empty list or
 * -1. The last fetched database is kept in a field so closeDb can close it.
 */
package com.vellatro.livevideo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SqliteBaseUtil {
	/**
	 * Primary key column used by deleteById.
	 */
	static final String ID = "_id";

	private DatabaseHelper dbHelper = null;
	/**
	 * Last database handle obtained by any method; closeDb closes it.
	 */
	private SQLiteDatabase db = null;
	private static SqliteBaseUtil instance = null;

	private SqliteBaseUtil(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Replaces any earlier instance, while the helper stays the shared one.
	 */
	public static void init(Context context) {
		instance = new SqliteBaseUtil(context);
	}

	public static SqliteBaseUtil getInstace() {
		return instance;
	}

	public DatabaseHelper getDbHelper() {
		return dbHelper;
	}

	
	/**
	 * Returns distinct rows matching every whereMap entry, with integers as decimal text and null,
	 * real or blob columns left out. orderBy must not be null; an empty string leaves rows
	 * unordered. On an exception, the rows gathered so far are returned.
	 */
	public List<Map<String, String>> query(String tableName, Map<String, String> whereMap, String orderBy, boolean isDecrease) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		try {
			// The write methods below also use getReadableDatabase; the standard helper normally
			// returns the writable database from it.
			db = dbHelper.getReadableDatabase();
			db.enableWriteAheadLogging();
			String[] columns = null;
			List<Object> list = parseMap(whereMap);
			// The clause is always present; the argument array exists only when whereMap had
			// entries.
			String selection = (String) list.get(0);
			String[] selectionArgs = null;
			if (list.size() > 1)
				selectionArgs = (String[]) list.get(1);
			String groupBy = null;
			String having = null;
			String orderByStr = null;
			if (!orderBy.equals("")) {
				if (isDecrease) {
					orderByStr = orderBy + " desc";
				} else {
					orderByStr = orderBy + " asc";
				}
			}
			String limit = null;
			Cursor cursor = db.query(true, tableName, columns, selection,
					selectionArgs, groupBy, having, orderByStr, limit);
			while (cursor.moveToNext()) {
				Map<String, String> m = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String name = cursor.getColumnName(i);
					if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
						m.put(name, cursor.getString(i));
					} else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
						m.put(name, ""+cursor.getLong(i));
					}

				}
				res.add(m);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Same row conversion as query, over the whole table.
	 */
	public List<Map<String, String>> queryAll(String tableName, String orderBy,
			boolean isDecrease) {

		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		try {
			db = dbHelper.getReadableDatabase();
			db.enableWriteAheadLogging();
			String[] columns = null;
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderByStr = null;
			if (!orderBy.equals("")) {
				if (isDecrease) {
					orderByStr = orderBy + " desc";
				} else {
					orderByStr = orderBy + " asc";
				}
			}
			String limit = null;
			Cursor cursor = db.query(true, tableName, columns, selection,
					selectionArgs, groupBy, having, orderByStr, limit);
			while (cursor.moveToNext()) {
				Map<String, String> m = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String name = cursor.getColumnName(i);
					if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
						m.put(name, cursor.getString(i));
					} else if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
						m.put(name, ""+cursor.getLong(i));
					}

				}
				res.add(m);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
	
	/**
	 * Returns the new row id, or -1 when the insert fails or throws.
	 */
	public long insert(String tableName, Map map) {
		long num = -1;
		try {
			db = dbHelper.getReadableDatabase();
			db.enableWriteAheadLogging();
			// 往数据库里插入数据

			ContentValues values = mapToContentValues(map);
			num = db.insert(tableName, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	public long insert(String tableName, ContentValues values) {
		long num = -1;
		try {
			db = dbHelper.getReadableDatabase();
			db.enableWriteAheadLogging();
			// 往数据库里插入数据

			num = db.insert(tableName, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Returns the number of rows changed; a null or empty wheremap gives the clause "1=1 " and so
	 * updates every row.
	 */
	public long update(String tableName, Map map, Map<String, String> wheremap) {

		long res = -1;
		try {
			db = dbHelper.getReadableDatabase();
			db.enableWriteAheadLogging();
			List<Object> list = parseMap(wheremap);
			String whereClause = (String) list.get(0);
			String[] whereArgs = null;
			if (list.size() > 1)
				whereArgs = (String[]) list.get(1);

			ContentValues values = mapToContentValues(map);
			res = db.update(tableName, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public long delete(String tableName, Map<String, String> map) {
		int res = -1;
		try {

			db = dbHelper.getReadableDatabase();
			db.enableWriteAheadLogging();
			List<Object> list = parseMap(map);
			String whereClause = (String) list.get(0);
			// A null or empty map leaves no argument array, so this lookup throws and the method
			// returns -1 with nothing deleted.
			String[] whereArgs = (String[]) list.get(1);
			res = db.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// if num ==-1, means fail
	public long deleteById(String tableName, String id) {
		int res = -1;
		try {

			db = dbHelper.getReadableDatabase();
			db.enableWriteAheadLogging();
			String whereClause = ID + " = ?";
			String[] whereArgs = { id };
			res = db.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public long deleteAll(String tableName) {
		int res = -1;
		try {
			db = dbHelper.getReadableDatabase();
			db.enableWriteAheadLogging();
			// The clause is always true, so every row is removed and the count is returned.
			res = db.delete(tableName, "1=1", new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Closes the handle from the most recent call; the next call obtains one again from the
	 * helper.
	 */
	public void closeDb() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 生成sql语法
	 */
	private List<Object> parseMap(Map<String, String> map) {
		// Starts always true so each entry can be appended as " and key=?". For example, {a=1,
		// b=2} gives "1=1  and a=? and b=?" with ["1","2"], following the map's iteration order.
		String whereClause = "1=1 ";
		
		List<Object> list = new ArrayList<Object>();
		String[] selectionArgs = null;
		if (map != null && map.size() > 0) {
			selectionArgs = new String[map.size()];
			Set<Map.Entry<String, String>> set = map.entrySet();
			Iterator<Entry<String, String>> iterator = set.iterator();
			int i = -1;
			while (iterator.hasNext()) {
				i++;
				Map.Entry<String, String> ent = iterator
						.next();
				whereClause += (" and " + ent.getKey() + "=?");
				// Filled in the same pass as the clause, so each ? lines up with its value.
				selectionArgs[i] = ent.getValue();
			}
		}
		
		list.add(whereClause);
		if (selectionArgs != null)
			list.add(selectionArgs);
		return list;
	}

	/**
	 * Map转ContentValues
	 */
	public static ContentValues mapToContentValues(Map map) {
		ContentValues values = new ContentValues();
		if (map != null && map.size() > 0) {
			Set<Map.Entry<String, Object>> set = map.entrySet();
			Iterator<Entry<String, Object>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> ent = iterator
						.next();
				Object value = ent.getValue();
				// Only Integer keeps a numeric type; Long and other values go through
				// String.valueOf, so a null value is stored as the text null.
				if (value instanceof Integer) {
					values.put(ent.getKey(), (Integer) value);
				} else {
					values.put(ent.getKey(), String.valueOf(value));
				}
			}
		}
		return values;
	}

}
