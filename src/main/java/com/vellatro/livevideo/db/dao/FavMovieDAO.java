/*
 * Keeps a capped list of favorite movies in the "favorite" table, keyed by movie_id, through the
 * shared SqliteBaseUtil. insertFav removes one stored movie once the cap is reached and then
 * inserts; the other methods query, check or delete by movie_id.
 */
package com.vellatro.livevideo.db.dao;

import com.vellatro.livevideo.db.SqliteBaseUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavMovieDAO {

    private static final int MAX_FAV_RECORD = 10;

    String tableName = "favorite";
    SqliteBaseUtil sqliteBaseUtil;

    private static FavMovieDAO mInstance;

    public static synchronized FavMovieDAO getInstance() {
        if (mInstance == null) {
            mInstance = new FavMovieDAO();
        }
        return mInstance;
    }

    public FavMovieDAO() {
        sqliteBaseUtil = SqliteBaseUtil.getInstace();
    }

    public List<Map<String, String>> queryFavMovies() {

        List<Map<String, String>> list = sqliteBaseUtil.queryAll(tableName,
                "_id", true);
        return list;
    }

    public long insertFav(Map<String, String> movie) {

        Map<String, String> conditions = new HashMap<String, String>();

        List<Map<String, String>> list = sqliteBaseUtil.query(tableName, null,
                " _id", true);

        // delete the oldest record.
        if (list.size() >= MAX_FAV_RECORD) {
            // Deleting by movie_id removes every row with that id. Only one eviction happens per
            // insert, so with 10 rows stored one is removed and the insert brings the count back
            // to 10.
            String oldMovieId = list.get(list.size() - 1).get("movie_id");
            conditions.put("movie_id", oldMovieId);
            sqliteBaseUtil.delete(tableName, conditions);
        }
        // No duplicate check is made here; favIsExist lets a caller test first.
        long result = sqliteBaseUtil.insert(tableName, movie);
        return result;
    }

    public long deleteFav(String movieID) {
        Map<String, String> conditions = new HashMap<String, String>();
        conditions.put("movie_id", movieID);
        return sqliteBaseUtil.delete(tableName, conditions);
    }

    public long deleteAll() {
        return sqliteBaseUtil.deleteAll(tableName);
    }

    /**
     * True when at least one row has this movie_id.
     */
    public boolean favIsExist(String movieId) {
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
