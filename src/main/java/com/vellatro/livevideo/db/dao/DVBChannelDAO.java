/*
 * Reads and rewrites the "dvb_channel" table through the shared SqliteBaseUtil. newInstance
 * returns a fresh object on each call, each holding a database handle taken when it is built, and
 * initDVBChannelList replaces the table's contents with a new channel list.
 */
package com.vellatro.livevideo.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.utils.LogUtil;

import java.util.List;
import java.util.Map;

public class DVBChannelDAO {

    private static final String TAG = DVBChannelDAO.class.getSimpleName();

    private SqliteBaseUtil sqliteBaseUtil = SqliteBaseUtil.getInstace();
    /**
     * Field initializers run in order, so sqliteBaseUtil is set before the database handle is
     * taken from it.
     */
    private SQLiteDatabase database = sqliteBaseUtil.getDbHelper()
            .getReadableDatabase();

    public static synchronized DVBChannelDAO newInstance() {
        return new DVBChannelDAO();
    }

    private DVBChannelDAO() {

    }

    public List<Map<String, String>> loadAll() {
        List<Map<String, String>> list = sqliteBaseUtil.queryAll("dvb_channel",
                "_index", false);
        return list;
    }

    public void loadFromJNI() {

    }

    public long deleteAll() {
        long result = sqliteBaseUtil.deleteAll("dvb_channel");
        LogUtil.info(TAG, "delete All dvb channels rows : " + result);
        return result;
    }

    /**
     * Returns -1 for a null or empty list and leaves the table untouched. Otherwise it returns 1,
     * or -1 if an insert inside the transaction failed.
     */
    public int initDVBChannelList(List<ContentValues> list) {

        if (null == list || list.size() == 0) {
            return -1;
        }

        LogUtil.trace(TAG, "initDVBChannelList list=" + list.toString());
        // The table is cleared before the transaction starts, so rolling back the inserts below
        // does not bring the old rows back.
        sqliteBaseUtil.deleteAll("dvb_channel");

        database.beginTransaction();
        try {
            for (ContentValues values : list) {
                sqliteBaseUtil.insert("dvb_channel", values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.trace(TAG, "initDVBChannelList Exception");
            // The finally block still runs after this return; ending a transaction that was not
            // marked successful rolls back every insert made in it.
            return -1;
        } finally {
            LogUtil.trace(TAG, "initDVBChannelList finally");
            database.endTransaction();
        }

        return 1;
    }

}
