/*
 * Keeps a capped viewing history in the "history" table, keyed by movie_id, through the shared
 * SqliteBaseUtil, in the same way as the favorites store. insertHistrory evicts one stored movie
 * once ten rows exist and then inserts the given row.
 */
package com.vellatro.livevideo.db.dao;

import com.vellatro.livevideo.db.SqliteBaseUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryMovieDAO {

	static final String TAG = HistoryMovieDAO.class.getSimpleName();
	String tableName = "history";
	SqliteBaseUtil sqliteBaseUtil;
	private static final int MAX_HISTORY_RECORD = 10;

	private static HistoryMovieDAO mInstance;

	public static synchronized HistoryMovieDAO getInstance() {
		if (mInstance == null) {
			mInstance = new HistoryMovieDAO();
		}
		return mInstance;
	}

	public HistoryMovieDAO() {
		sqliteBaseUtil = SqliteBaseUtil.getInstace();
	}

	public List<Map<String, String>> queryHistory() {

		List<Map<String, String>> list = sqliteBaseUtil.queryAll(tableName,
				"_id", true);
		return list;
	}

	/**
	 *  movie bean 's key and 'history' table column name should be coherent;
	 */
	public long insertHistrory(Map<String, String> movie) {
		
		Map<String, String> conditions = new HashMap<String, String>();
		
        // Fetches every row, with no conditions, so the count can be compared with
        // MAX_HISTORY_RECORD.
        List<Map<String, String>> list = sqliteBaseUtil.query(tableName, null, " _id", true);

        // delete the oldest record.
        if (list.size() >= MAX_HISTORY_RECORD) {  // max  10 entry
            // The movie at the end of the list is evicted; the delete matches by movie_id, so
            // every row of that movie goes at once.
            String oldMovieId = list.get(list.size() - 1).get("movie_id");
            conditions.put("movie_id", oldMovieId);
            sqliteBaseUtil.delete(tableName, conditions);
        }
        
        // Returns the insert result; the same movie may be inserted again, since historyIsExist is
        // not consulted here.
        long result = sqliteBaseUtil.insert(tableName, movie);
        
		return result;
	}

	public long deleteHistory(String movieID) {
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("movie_id", movieID);
		return sqliteBaseUtil.delete(tableName, conditions);
	}

	public long deleteAll() {
		return sqliteBaseUtil.deleteAll(tableName);
	}

	public boolean historyIsExist(String movieId) {
		Map<String, String> conditions = new HashMap<String, String>();
		conditions.put("movie_id", movieId);

		List<Map<String, String>> list = sqliteBaseUtil.query(tableName,
				conditions, " _id", true);
		if (list.size() >= 1) {
			return true;
		}
		return false;
	}

}
