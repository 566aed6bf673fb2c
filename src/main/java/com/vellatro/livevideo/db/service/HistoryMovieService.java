/*
 * Keeps recently watched movies in the "history" table through SqliteBaseUtil, identified by
 * movie_id and capped at MAX_HISTORY_RECORD. Once the cap is reached, insertHistrory evicts one
 * movie before inserting. historyIsExist reports whether a movie already has a row, and the other
 * methods list or delete rows.
 */
package com.vellatro.livevideo.db.service;

import com.vellatro.livevideo.db.SqliteBaseUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryMovieService {
    static final String TAG = HistoryMovieService.class.getSimpleName();

    /**
     * Cap checked by insertHistrory: a table holding exactly 10 rows loses one movie and gains the
     * new one, so it stays at 10.
     */
    private static final int MAX_HISTORY_RECORD = 10;

    private static HistoryMovieService mInstance;

    public static synchronized HistoryMovieService getInstance() {
        if (mInstance == null) {
            mInstance = new HistoryMovieService();
        }
        return mInstance;
    }

    String tableName = "history";

    /************************************************************
     * 基础sqlite操作器
     ************************************************************/
    SqliteBaseUtil sqliteBaseUtil = SqliteBaseUtil.getInstace();

    /*******************************************************************************
     * 查询最近历史纪录
     *******************************************************************************/
    public List<Map<String, String>> queryHistory() {
        return sqliteBaseUtil.queryAll(tableName, "_id", true);
    }

    /*******************************************************************************
     * 增加历史纪录
     *******************************************************************************/
    public long insertHistrory(Map<String, String> insertMap) {
        Map<String, String> whereMap = new HashMap<String, String>();
        // Reads all rows in _id order with no filter; the last element of that list decides which
        // movie_id is deleted.
        List<Map<String, String>> resultList = sqliteBaseUtil.query(tableName, null, " _id", true);
        if (resultList.size() >= MAX_HISTORY_RECORD) {// 达到了支持历史的最大记录数

            String oldestMovieId = resultList.get(resultList.size() - 1).get("movie_id");
            whereMap.put("movie_id", oldestMovieId);
            // The delete matches on movie_id, so duplicate rows for that movie are removed
            // together. Only one eviction happens per call, even when the table is above the cap.
            sqliteBaseUtil.delete(tableName, whereMap);
        }
        // The insert does not check for an existing row of the same movie, so avoiding two entries
        // needs historyIsExist or deleteHistory to be called first.
        return sqliteBaseUtil.insert(tableName, insertMap);
    }

    /*******************************************************************************
     * 删除历史纪录
     *******************************************************************************/
    public long deleteHistory(String movieId) {
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("movie_id", movieId);
        return sqliteBaseUtil.delete(tableName, whereMap);
    }

    /*******************************************************************************
     * 全部删除所有纪录
     *******************************************************************************/
    public long deleteAll() {
        return sqliteBaseUtil.deleteAll(tableName);
    }

    /*******************************************************************************
     * 判断指定影视ID是否已有历史纪录
     *******************************************************************************/
    public boolean historyIsExist(String movieId) {
        boolean flag = false;
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("movie_id", movieId);
        // Any number of matching rows above zero yields true; the _id ordering does not affect the
        // answer.
        List<Map<String, String>> resultList = sqliteBaseUtil.query(tableName, whereMap, " _id", true);
        if (resultList.size() >= 1) {// 已存在
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
