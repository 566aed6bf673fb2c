/*
 * Keeps a capped list of favourite movies in the "favorite" table through the SqliteBaseUtil
 * helper, keyed by the movie_id column. insertFav evicts a row before adding once the cap is
 * reached, and favIsExist lets a caller check for a movie first. The other methods list the rows,
 * delete one movie or clear the table. The service has no state beyond the table name and the
 * helper reference.
 */
package com.vellatro.livevideo.db.service;

import com.vellatro.livevideo.db.SqliteBaseUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavMovieService {
    /**
     * Size at which insertFav starts evicting; only one eviction happens per insert, so a table
     * already holding 10 rows still holds 10 after the next insert.
     */
    private static final int MAX_FAV_RECORD = 10;

    private static FavMovieService mInstance;

    /**
     * Lazily creates one shared instance; the method is synchronized so two threads making the
     * first call at the same time cannot build two instances.
     */
    public static synchronized FavMovieService getInstance() {
        if (mInstance == null) {
            mInstance = new FavMovieService();
        }
        return mInstance;
    }

    String tableName = "favorite";

    /************************************************************
     * 基础sqlite操作器
     ************************************************************/
    SqliteBaseUtil sqliteBaseUtil = SqliteBaseUtil.getInstace();

    /*******************************************************************************
     * 查询收藏纪录
     *******************************************************************************/
    public List<Map<String, String>> queryFavMovies() {
        return sqliteBaseUtil.queryAll(tableName, "_id", true);
    }

    /*******************************************************************************
     * 增加收藏纪录
     *******************************************************************************/
    public long insertFav(Map<String, String> insertMap) {
        Map<String, String> whereMap = new HashMap<String, String>();
        // Reads every row ordered by _id, with the null where-map meaning no filter, so that the
        // last element can pick the row to evict.
        List<Map<String, String>> resultList = sqliteBaseUtil.query(tableName, null, " _id", true);

        if (resultList.size() >= MAX_FAV_RECORD) {// 达到了支持收藏的最大记录数
            // The delete matches on movie_id, so all rows sharing that id go together. The insert
            // below does not check for an existing row of the same movie, so a duplicate check
            // such as favIsExist has to be done separately.
            String oldestMovieId = resultList.get(resultList.size() - 1).get("movie_id");
            whereMap.put("movie_id", oldestMovieId);
            sqliteBaseUtil.delete(tableName, whereMap);
        }
        return sqliteBaseUtil.insert(tableName, insertMap);
    }

    /*******************************************************************************
     * 删除收藏纪录
     *******************************************************************************/
    public long deleteFav(String movieId) {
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
     * 判断指定影视ID是否已收藏过
     *******************************************************************************/
    public boolean favIsExist(String movieId) {
        boolean flag = false;
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("movie_id", movieId);
        List<Map<String, String>> resultList = sqliteBaseUtil.query(tableName, whereMap, " _id", true);

        if (resultList.size() >= 1) {// 已收藏
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
