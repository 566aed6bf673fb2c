/*
 * Records watched movies in the "often_watch" table through the shared SqliteBaseUtil helper, with
 * movie_name as the logical key. updateOrInsertOftenChannels first trims the table to the
 * MAX_OFTEN_WATCH_RECORD cap and then updates the row with the same name or inserts a new one.
 * getNumberByName, getScorelByName and getTimeByName share one pattern: query by name, recheck the
 * name in Java, then parse movie_play_number, movie_score or movie_time, falling back to "0". The
 * two queryAll wrappers differ only in the ordering column and the flag they pass.
 */
package com.vellatro.livevideo.db.dao;

import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OftenChannelDAO {

	private static OftenChannelDAO mInstance = null;
	SqliteBaseUtil sqliteBaseUtil = SqliteBaseUtil.getInstace();
	/**
	 * Cap checked in the trim loop: 30 stored rows cause deletions before the new record is
	 * matched or inserted.
	 */
	private static final int MAX_OFTEN_WATCH_RECORD = 30;
	static final String TAG = OftenChannelDAO.class.getSimpleName();

	private static String tableName = "often_watch";

	public static synchronized OftenChannelDAO getInstance() {
		if (mInstance == null) {
			mInstance = new OftenChannelDAO();
		}
		return mInstance;
	}

	public List<Map<String, String>> queryOftenChannels(String columnStr) {
		return sqliteBaseUtil.queryAll(tableName, columnStr, true);
	}

	/**
	 * Fixed to the "movie_play_number" column, where queryOftenChannels takes the column from the
	 * caller.
	 */
	public List<Map<String, String>> queryOftenChannelsOrderByProNum() {
		return sqliteBaseUtil.queryAll(tableName, "movie_play_number", false);
	}

	/**
	 * Upsert by movie_name with a size cap. The trim runs before the match and removes rows until
	 * fewer than 30 remain, so a new name keeps the table at 30.
	 */
	public long updateOrInsertOftenChannels(Map<String, String> update) {

		long result = 0;
		// The trim takes rows from the end of this list, so the helper's "_id" ordering decides
		// which rows are dropped.
		List<Map<String, String>> list = sqliteBaseUtil.query(tableName, null, "_id", true);
		Map<String, String> whereMap = new HashMap<String, String>();

		// Drop records once the table holds the maximum
		while (list.size() >= MAX_OFTEN_WATCH_RECORD) {
			Map<String, String> map = new HashMap<String, String>();
			// Removing from the in-memory list is what shrinks list.size() and ends the loop; the
			// database delete below targets movie_name, not _id.
			map = list.remove(list.size() - 1);
			String name = map.get("movie_name");
			// whereMap has a single key, so each pass overwrites the previous name.
			whereMap.put("movie_name", name);
			sqliteBaseUtil.delete(tableName, whereMap);
		}

		// Reset on each iteration, but the loop breaks as soon as it is set, so it is true after
		// the loop only when a name matched.
		boolean needUpdate = false;
		String insertName = update.get("movie_name");
		// Worked case: with 30 rows, the trim removes one to leave 29. A new name is then
		// inserted, giving 30, while a surviving name is updated and leaves 29.
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				needUpdate = false;
				String name = list.get(i).get("movie_name");
				// A null name on either side never matches, so a map without movie_name is always
				// inserted.
				if (insertName == null || name == null) {
					continue;
				}
				if (insertName.equals(name)) {
					whereMap.clear();
					whereMap.put("movie_name", insertName);
					needUpdate = true;
					LogUtil.debug(TAG, "update often_channel db");
					result = sqliteBaseUtil.update(tableName, update, whereMap);
					break;
				}
			}
			if (!needUpdate) {
				LogUtil.debug(TAG, "insert often_channel db");
				result = sqliteBaseUtil.insert(tableName, update);
			}
		} else {
			LogUtil.debug(TAG, "insert often_channel db");
			result = sqliteBaseUtil.insert(tableName, update);
		}

		return result;
	}

	/**
	 * Same lookup as the other getters, reading movie_play_number; no matching row, or an empty
	 * name, parses "0".
	 */
	public int getNumberByName(String name) {
		Map<String, String> whereMap = new HashMap<String, String>();
		whereMap.put("movie_name", name);

		List<Map<String, String>> list = sqliteBaseUtil.query(tableName, whereMap, "_id", true);

		String s = "0";

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String tmpName = list.get(i).get("movie_name");
				if (tmpName != null && name != null && !"".equals(tmpName) && !"".equals(name)) {
					if (tmpName.equals(name)) {
						s = list.get(i).get("movie_play_number");
						break;
					}
				}
			}
		}

		return StrUtil.parseInt(s);
	}

	/**
	 * Reads movie_score for the first matching row, with "0" as the fallback.
	 */
	public int getScorelByName(String name) {
		Map<String, String> whereMap = new HashMap<String, String>();
		whereMap.put("movie_name", name);

		List<Map<String, String>> list = sqliteBaseUtil.query(tableName, whereMap, "_id", true);

		String s = "0";

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String tmpName = list.get(i).get("movie_name");
				if (tmpName != null && name != null && !"".equals(tmpName) && !"".equals(name)) {
					if (tmpName.equals(name)) {
						s = list.get(i).get("movie_score");
						break;
					}
				}
			}
		}

		return StrUtil.parseInt(s);
	}

	/**
	 * Reads movie_time for the first matching row, with "0" as the fallback.
	 */
	public int getTimeByName(String name) {
		Map<String, String> whereMap = new HashMap<String, String>();
		whereMap.put("movie_name", name);

		List<Map<String, String>> list = sqliteBaseUtil.query(tableName, whereMap, "_id", true);

		String s = "0";

		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String tmpName = list.get(i).get("movie_name");
				if (tmpName != null && name != null && !"".equals(tmpName) && !"".equals(name)) {
					if (tmpName.equals(name)) {
						s = list.get(i).get("movie_time");
						break;
					}
				}
			}
		}

		return StrUtil.parseInt(s);
	}

	public long deleteOftenChannel(String name) {
		Map<String, String> whereMap = new HashMap<String, String>();
		whereMap.put("movie_name", name);
		return sqliteBaseUtil.delete(tableName, whereMap);
	}

	public long deleteAll() {
		return sqliteBaseUtil.deleteAll(tableName);
	}

	/**
	 * True when at least one row carries this movie_name.
	 */
	public boolean channelIsExist(String movieName) {
		boolean is = false;
		Map<String, String> whereMap = new HashMap<String, String>();
		whereMap.put("movie_name", movieName);
		List<Map<String, String>> resultList = sqliteBaseUtil.query(tableName,
				whereMap, " _id", true);
		if (resultList.size() >= 1) {
			is = true;
		}
		return is;
	}
}
