/*
 * Keeps IP channel rows in the "ip_channel" table through the shared SqliteBaseUtil helper, with
 * each row handled as a map from column name to string value. channelName works as the logical
 * key: updateOrInsert updates the row with a matching name or else inserts, and lookups, existence
 * checks and deletes all filter on it. initData seeds four fixed channels through updateOrInsert,
 * so calling it again rewrites those rows instead of adding copies. Callers get the single
 * instance from newInstance.
 */
package com.vellatro.livevideo.db.dao;

import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPChannelDAO {
	static final String TAG = IPChannelDAO.class.getSimpleName();
	/**
	 * Created lazily by newInstance; the method is synchronized so concurrent first calls still
	 * end up sharing one instance.
	 */
	private static IPChannelDAO mInstance = null;
	/**
	 * Read once when the single instance is built, so every method goes through the same helper
	 * reference.
	 */
	SqliteBaseUtil sqliteBaseUtil = SqliteBaseUtil.getInstace();

	private static String tableName = "ip_channel";

	public static synchronized IPChannelDAO newInstance() {
		if (mInstance == null) {
			mInstance = new IPChannelDAO();
		}
		return mInstance;
	}

	private IPChannelDAO() {
		// do nothing
	}

	/**
	 * columnStr is handed straight to the helper; loadAll passes "channelNumber" here.
	 */
	public List<Map<String, String>> queryIPChannels(String columnStr) {
		return sqliteBaseUtil.queryAll(tableName, columnStr, false);
	}

	/**
	 * Loads every row and compares names in Java instead of filtering in SQL. The first row whose
	 * channelName equals the map's channelName triggers an update filtered on that name. Otherwise
	 * the whole map is inserted. The helper's update or insert result is returned.
	 */
	public long updateOrInsert(Map<String, String> updateMap) {
		long result;
		List<Map<String, String>> list = sqliteBaseUtil.query(tableName, null, "_id", true);
		Map<String, String> whereMap = new HashMap<String, String>();
		String insertName = updateMap.get("channelName");// Insert  ip channel name in the MAP

		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).get("channelName");
			// A null on either side counts as no match, so a map without channelName always falls
			// through to the insert.
			if (insertName == null || name == null || !insertName.equals(name)) {
				continue;
			} else {
				whereMap.clear();
				whereMap.put("channelName", insertName);
				LogUtil.debug(TAG, "update ip_channel db");
				result = sqliteBaseUtil.update(tableName, updateMap, whereMap);
				return result;
			}
		}

		LogUtil.debug(TAG, "insert ip_channel db");
		result = sqliteBaseUtil.insert(tableName, updateMap);

		return result;
	}

	/**
	 * Returns channelNumber as an int for the first row whose name matches; the string "0" is what
	 * gets parsed when no row qualifies.
	 */
	public int getNumberByName(String name) {
		Map<String, String> whereMap = new HashMap<String, String>();
		whereMap.put("channelName", name);

		List<Map<String, String>> list = sqliteBaseUtil.query(tableName, whereMap, "_id", true);

		String s = "0";

		for (int i = 0; i < list.size(); i++) {
			String tmpName = list.get(i).get("channelName");
			// Rows are rechecked after the filtered query, and an empty name never matches, so
			// getNumberByName("") parses "0".
			if (tmpName != null && name != null && !"".equals(tmpName) && !"".equals(name)) {
				if (tmpName.equals(name)) {
					s = list.get(i).get("channelNumber");
					break;
				}
			}
		}

		return StrUtil.parseInt(s);
	}

	public long deleteIPChannel(String name) {
		Map<String, String> whereMap = new HashMap<String, String>();
		whereMap.put("channelName", name);
		return sqliteBaseUtil.delete(tableName, whereMap);
	}

	public long deleteAll() {
		return sqliteBaseUtil.deleteAll(tableName);
	}

	/**
	 * True when the filtered query returns at least one row with this channelName.
	 */
	public boolean channelIsExist(String channelName) {
		Map<String, String> whereMap = new HashMap<String, String>();
		whereMap.put("channelName", channelName);
		List<Map<String, String>> resultList = sqliteBaseUtil.query(tableName,
				whereMap, " _id", true);
		return resultList.size() > 0;
	}

	/**
	 * Four channels: channelNumber 101 to 104 and _index 34 to 37. Because each goes through
	 * updateOrInsert, which matches on channelName, a second run updates "IPTV 1" through "IPTV 4"
	 * in place.
	 */
	public void initData() {
		Map<String, String> map1 = new HashMap<String, String>();
		Map<String, String> map2 = new HashMap<String, String>();
		Map<String, String> map3 = new HashMap<String, String>();
		Map<String, String> map4 = new HashMap<String, String>();

		map1.put("_index", "34");
		map1.put("channelName", "IPTV 1");
		map1.put("url", "http://192.168.1.239/SuperSpeedway.wmv");
		map1.put("channelNumber", "101");

		map2.put("_index", "35");
		map2.put("channelName", "IPTV 2");
		map2.put("url", "http://192.168.1.239/Coral_Reef_Adventure_720.wmv");
		map2.put("channelNumber", "102");

		map3.put("_index", "36");
		map3.put("channelName", "IPTV 3");
		map3.put("url", "http://192.168.1.239/Wildlife.wmv");
		map3.put("channelNumber", "103");

		map4.put("_index", "37");
		map4.put("channelName", "IPTV 4");
		map4.put("url", "http://192.168.1.239/To_The_Limit_1080.wmv");
		map4.put("channelNumber", "104");

		updateOrInsert(map1);
		updateOrInsert(map2);
		updateOrInsert(map3);
		updateOrInsert(map4);
	}

	public List<Map<String, String>> loadAll() {
		return queryIPChannels("channelNumber");
	}

}
