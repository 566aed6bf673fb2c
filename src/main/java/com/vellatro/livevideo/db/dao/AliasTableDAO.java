/*
 * Stores channel names and their aliases in the "channel" table, one row per pair of standard name
 * and alias, with a program number. insertNickData writes the pairs, and queryStandardChannelName
 * resolves any name or alias to its standard name. queryAllAliasChannelName and updateProgramNum
 * build on that lookup to list or update every row under one standard name. Table access goes
 * through the shared SqliteBaseUtil, while the table's data version is kept apart in
 * SharedPreferences.
 */
package com.vellatro.livevideo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AliasTableDAO {

    static final String TAG = AliasTableDAO.class.getSimpleName();
    String tableName = "channel";
    SqliteBaseUtil sqliteBaseUtil;

    private static AliasTableDAO mInstance;

    /**
     * Creates the shared instance on the first call; synchronized so concurrent first calls yield
     * one object. The constructor is public, so other instances may exist, all sharing the same
     * SqliteBaseUtil.
     */
    public static synchronized AliasTableDAO getInstance() {
        if (mInstance == null) {
            mInstance = new AliasTableDAO();
        }
        return mInstance;
    }

    public AliasTableDAO() {
        sqliteBaseUtil = SqliteBaseUtil.getInstace();
    }

    public SqliteBaseUtil getSqliteBaseUtil() {
        return sqliteBaseUtil;
    }

    /**
     * For each standard name, writes a row aliasing the name to itself and then one row per listed
     * alias, all with prog_num 0. Example: {"A": ["a1", "a2"]} gives rows (A, A), (A, a1), (A, a2)
     * and adds 3 to num. Inserts run one by one with no transaction, so a failed insert is only
     * logged and the others still land.
     */
    public void insertNickData(HashMap<String, ArrayList<String>> nameMap) {

        SQLiteDatabase sqldb = sqliteBaseUtil.getDbHelper().getReadableDatabase();

        int num = 0;
        Iterator iter = nameMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            ArrayList<String> valList = (ArrayList<String>) entry.getValue();
 
            ContentValues nameValues = new ContentValues();
            // The self row lets a lookup by alias find the standard name, and it makes the
            // standard name appear in its own alias list.
            nameValues.put("prog_num", 0);
            nameValues.put("name", key);
            nameValues.put("alias", key);
            LogUtil.debug(TAG, key + ":" + key);
            long ret = sqldb.insert(tableName, null, nameValues);
            if (ret == -1) {
                LogUtil.debug(TAG, "db insert wrong!");
            }
            num++;
            ContentValues values;
            for (int i = 0; i < valList.size(); i++) {
                values = new ContentValues();
                values.put("prog_num", 0);
                values.put("name", key);
                values.put("alias", valList.get(i));
                LogUtil.debug(TAG, key + ":" + valList.get(i));
                ret = sqldb.insert(tableName, null, values);
                if (ret == -1) {
                    LogUtil.debug(TAG, "db insert wrong!");
                }
                
            }
            num += valList.size();
        }
        LogUtil.debug(TAG, "total nickName num = " + num);
    }

    /**
     * Reads the version stored by saveVersion from preferences named after the table; 0 when none
     * was saved.
     */
    public int getVersion(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("database_" + tableName, Context.MODE_PRIVATE);
        return settings.getInt("version", 0);
    }

    public void clearTable() {
        SQLiteDatabase sqldb = sqliteBaseUtil.getDbHelper().getReadableDatabase();
        sqldb.execSQL("DELETE FROM " + tableName);
        // Restarts the AUTOINCREMENT counter so new rows are numbered from 1 again; the statement
        // changes nothing if sqlite_sequence has no entry for the table.
        sqldb.execSQL("update sqlite_sequence set seq=0 where name='" + tableName + "'");
    }

    public void saveVersion(Context ctx, int vsn) {
        SharedPreferences settings = ctx.getSharedPreferences("database_" + tableName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("version", vsn);
        editor.commit();
    }

    /**
     * Returns null, not an empty list, when the input is empty or resolves to no standard name.
     * Otherwise it collects the non-empty alias of every row stored under that standard name,
     * which includes the standard name itself when written by insertNickData.
     */
    public ArrayList<String> queryAllAliasChannelName(String channelName) {

        ArrayList<String> aliasNameList = new ArrayList<String>();

        if (StrUtil.isNullOrEmpty(channelName)) {
            LogUtil.error(TAG, "queryAllAliasChannelName: alias is null");
            return null;
        }
        String standardChannelName = queryStandardChannelName(channelName);
        if (StrUtil.isNullOrEmpty(standardChannelName)) {
            LogUtil.error(TAG, "queryAllAliasChannelName: standardName is null");
            return null;
        }

        List<Map<String, String>> channelList = queryNickNamesByStandard(standardChannelName);

        if (null != channelList) {
            for (Map<String, String> map : channelList) {
                String channle = map.get("alias");
                if (StrUtil.isNullOrEmpty(channle)) {
                    continue;
                }
                LogUtil.trace(TAG, "channle = " + channle);
                aliasNameList.add(channle);
            }
        }

        return aliasNameList;
    }

    /**
     * Tries the input as a standard name first, then as an alias, and returns the name of the
     * first matching row, or an empty string when neither matches. Example: "a1" matches no name,
     * matches the row (A, a1) by alias, and yields "A".
     */
    public String queryStandardChannelName(String alias) {

        HashMap<String, String> conditions = new HashMap<String, String>();
        conditions.put("name", alias);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        list = sqliteBaseUtil.query(tableName, conditions, "", false);
        if (list.size() == 0) {
            conditions.clear();
            conditions.put("alias", alias);
            list = sqliteBaseUtil.query(tableName, conditions, "", false);
        }

        return list.size() > 0 ? list.get(0).get("name") : "";
    }

    public List<Map<String, String>> queryNickNamesByStandard(String standard) {

        HashMap<String, String> conditions = new HashMap<String, String>();
        conditions.put("name", standard);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        list = sqliteBaseUtil.query(tableName, conditions, "", false);
        return list;
    }

    /**
     * Finds the standard name by alias only; with several matching rows the loop keeps the name of
     * the last one. It then sets prog_num on every row under that name, and does nothing if the
     * alias is unknown.
     */
    public void updateProgramNum(String alias, int progNum) {

        String standardName = null;

        HashMap<String, String> conditions = new HashMap<String, String>();
        conditions.put("alias", alias);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        list = sqliteBaseUtil.query(tableName, conditions, "", false);
        if (list.size() > 0) {
            for (Map<String, String> map : list) {
                standardName = map.get("name");
            }
        }
        if (standardName != null) {
            conditions.clear();
            conditions.put("name", standardName);
            Map<String, String> values = new HashMap<String, String>();
            values.put("prog_num", "" + progNum);
            sqliteBaseUtil.update(tableName, values, conditions);
        }
    }

    /**
     * Only logs each row's alias; nothing is returned.
     */
    public void queryAll() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        list = sqliteBaseUtil.queryAll(tableName, "", false);
        for (Map<String, String> map : list) {
            String aliasStr = map.get("alias");
            LogUtil.debug(TAG, "aliasStr = " + aliasStr);
        }
    }

}
