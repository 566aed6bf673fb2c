/*
 * Maintains a channel alias dictionary in the "channel" table, where each row links an alias to a
 * standard channel name and carries a prog_num count. captureNickData runs on a background thread
 * and compares the server's version number with the one saved in SharedPreferences. When an update
 * is due it downloads the alias map, empties the table, refills it through insertNickData and only
 * then saves the new version. The lookup methods go from any alias to the standard name and back
 * to all of its aliases. updateProgramNum writes one count across every row of a channel.
 */
package com.vellatro.livevideo.db.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.net.HttpUrl;
import com.vellatro.livevideo.net.SyncHttpMannager;
import com.vellatro.livevideo.utils.AuthUtil;
import com.vellatro.livevideo.utils.GetAliasName;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FuzzyMatchService {
    static final String TAG = FuzzyMatchService.class.getSimpleName();

    private static FuzzyMatchService mInstance;

    public static synchronized FuzzyMatchService getInstance() {
        if (mInstance == null) {
            mInstance = new FuzzyMatchService();
        }
        return mInstance;
    }

    String tableName = "channel";

    /************************************************************
     * 基础sqlite操作器
     ************************************************************/
    SqliteBaseUtil sqliteBaseUtil = SqliteBaseUtil.getInstace();

    public SqliteBaseUtil getSqliteBaseUtil() {
        return sqliteBaseUtil;
    }

    /*******************************************************************************
     * 把频道别名数据插入数据库
     *******************************************************************************/
    public void insertNickData(HashMap<String, ArrayList<String>> map) {
        int num = 0;
        // Rows go straight into the SQLiteDatabase from the helper with no explicit transaction,
        // so SQLite commits each insert on its own.
        SQLiteDatabase sqldb = sqliteBaseUtil.getDbHelper().getReadableDatabase();
        Iterator<Map.Entry<String, ArrayList<String>>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iter.next();
            String key = entry.getKey(); // 标准名
            ArrayList<String> valList = entry.getValue(); // 别名列表

            /**************************
             * 标准名也做为别名存入数据库
             **************************/
            ContentValues values1 = new ContentValues();
            // The standard name gets its own row with alias equal to name, so alias lookups and
            // queryAllAliasChannelName also find it. prog_num starts at 0.
            values1.put("prog_num", 0);
            values1.put("name", key);
            values1.put("alias", key);
            LogUtil.Logd(TAG, key + ":" + key);
            // insert returns -1 on failure; the row is only logged and skipped, and the loop
            // continues.
            if (sqldb.insert(tableName, null, values1) == -1) {
                LogUtil.Logd(TAG, "db insert wrong!");
            }
            num++;

            for (int i = 0; i < valList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("prog_num", 0);
                values.put("name", key);
                values.put("alias", valList.get(i));
                LogUtil.Logd(TAG, key + ":" + valList.get(i));
                if (sqldb.insert(tableName, null, values) == -1) {
                    LogUtil.Logd(TAG, "db insert wrong!");
                }
            }
            // num counts attempted rows, failed ones included: a key A with aliases [a1, a2] adds
            // 1 + 2 = 3.
            num += valList.size();
        }
        LogUtil.Logd(TAG, "total nickName num = " + num);
    }

    /*******************************************************************************
     * 服务器版本更新时，从服务器抓取频道别名数据并存入数据库
     *******************************************************************************/
    public void captureNickData(final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getServerVersion may block while it waits for the key and makes a network call,
                // so this work runs on its own thread.
                int newVsn = getServerVersion(ctx);
                int oldVsn = getVersion(ctx);
                LogUtil.Logd(TAG, newVsn + ":" + oldVsn);
                // A saved version of 0 means nothing has been stored yet, so the fetch runs even
                // when the server version could not be read and is also 0. Otherwise the server
                // number must be newer: saved 3 and server 5 fetches; saved 5 and server 5, or a
                // failed read returning 0, skips.
                if (0 == oldVsn || oldVsn < newVsn) {
                    /**************************************************************
                     * A)不存在表，网上抓取并插入数据库 B)更新表，网上抓取并插入数据库
                     **************************************************************/
                    HashMap<String, String> argvNickName = new HashMap<String, String>();
                    // A second key lookup, through getApik. An empty key skips the refresh and
                    // leaves the saved version unchanged, so a later call tries again.
                    String apikStr = AuthUtil.getApik();
                    if (!StrUtil.isNullOrEmpty(apikStr)) {
                        argvNickName.put("apik", apikStr);
                        HashMap<String, String> arg = new HashMap<String, String>();
                        arg.put("apik", apikStr);
                        SyncHttpMannager syncHttp = new SyncHttpMannager();
                        HashMap<String, ArrayList<String>> map = GetAliasName.parse(syncHttp.doSyncGetJson(HttpUrl.getUrl(HttpUrl.CHANNEL_NICKNAME), arg));
                        // Only a non-null parse result replaces data. The table is cleared first
                        // so old aliases do not pile up beside the new ones. The version is saved
                        // last, so if insertion stops partway the old version is still stored and
                        // a later call fetches again.
                        if (null != map) {
                            clearTable();
                            insertNickData(map);
                            saveVersion(ctx, newVsn);
                        }
                    }
                }
            }
        }, "captureNickData").start();
    }

    /*******************************************************************************
     * 获取本地保存的版本
     *******************************************************************************/
    public int getVersion(Context ctx) {
        // Mode 0 is Context.MODE_PRIVATE. The default of 0 for a missing key is the value
        // captureNickData treats as never loaded.
        SharedPreferences share = ctx.getSharedPreferences("database_channel", 0);
        int val = share.getInt("version", 0);
        return val;
    }

    /************************************************************
     * 清空表
     ************************************************************/
    public void clearTable() {
        SQLiteDatabase sqldb = sqliteBaseUtil.getDbHelper().getReadableDatabase();
        sqldb.execSQL("DELETE FROM " + tableName);
        // Resets the counter that SQLite keeps in sqlite_sequence for AUTOINCREMENT keys, so the
        // ids of newly inserted rows start again from 1.
        sqldb.execSQL("update sqlite_sequence set seq=0 where name='" + tableName + "'");
    }

    /*******************************************************************************
     * 保存版本到本地
     *******************************************************************************/
    public void saveVersion(Context ctx, int vsn) {
        SharedPreferences settings = ctx.getSharedPreferences("database_channel", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("version", vsn);
        // commit writes synchronously and its boolean result is ignored, so a failed write leaves
        // the old version stored.
        editor.commit();
    }

    /*******************************************************************************
     * 获得服务器版本
     *******************************************************************************/
    public int getServerVersion(Context ctx) {

        int ret = 0;

        // Waits for the key with the argument 20000; an empty result makes the method return 0
        // without any network call.
        String apik = AuthUtil.getApikWait(20000);
        if (StrUtil.isNullOrEmpty(apik)) {
            ret = 0;
        } else {
            HashMap<String, String> arg = new HashMap<String, String>();
            arg.put("apik", apik);
            SyncHttpMannager syncHttp = new SyncHttpMannager();
            try {
                JSONObject obj = syncHttp.doSyncGetJson(HttpUrl.getUrl(HttpUrl.CHANNEL_NICKVER), arg);
                // Only a response whose s field equals T, ignoring case, yields the version parsed
                // from c. Any other s, or any exception from a missing field or a null response,
                // leaves the result at 0.
                if (obj.getString("s").compareToIgnoreCase("T") == 0) {
                    ret = StrUtil.parseInt(obj.getString("c"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /*******************************************************************************
     * 根据频道别名得到所有频道昵称
     *******************************************************************************/
    public ArrayList<String> queryAllAliasChannelName(String alias) {
        ArrayList<String> list = new ArrayList<String>();
        // Returns null, not an empty list, both for an empty alias and for one that maps to no
        // standard name.
        if (StrUtil.isNullOrEmpty(alias)) {
            LogUtil.Loge(TAG, "queryAllAliasChannelName: alias is null");
            return null;
        }

        String standardName = queryStandardChannelName(alias);
        if (StrUtil.isNullOrEmpty(standardName)) {
            LogUtil.Loge(TAG, "queryAllAliasChannelName: standardName is null");
            return null;
        }

        // Every row of the standard name is returned, including the standard name's own row.
        // Example: with A stored as [a1, a2], asking for a1 resolves to A and yields A, a1 and a2
        // in query order.
        List<Map<String, String>> mapList = queryNickChannelNamesByStandard(standardName);
        if (null != mapList) {
            for (Map<String, String> map : mapList) {
                String channel = map.get("alias");
                if (!StrUtil.isNullOrEmpty(channel)) {
                    LogUtil.Logv(TAG, "channle = " + channel);
                    list.add(channel);
                }
            }
        }
        return list;
    }

    /*******************************************************************************
     * 根据频道别名得到标准频道名
     *******************************************************************************/
    public String queryStandardChannelName(String alias) {
        HashMap<String, String> wanttoKnow = new HashMap<String, String>();
        // First treats the input as a standard name and searches the alias column only when no row
        // has that name. Either way the name of the first matching row is returned, or an empty
        // string when neither search matches.
        wanttoKnow.put("name", alias);
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        resultList = sqliteBaseUtil.query(tableName, wanttoKnow, "", false);
        if (0 == resultList.size()) {
            wanttoKnow.clear();
            wanttoKnow.put("alias", alias);
            resultList = sqliteBaseUtil.query(tableName, wanttoKnow, "", false);
        }
        return (resultList.size() > 0) ? resultList.get(0).get("name") : "";
    }

    /*******************************************************************************
     * 根据频道标准名得到所有频道别名
     *******************************************************************************/
    public List<Map<String, String>> queryNickChannelNamesByStandard(String standardName) {
        HashMap<String, String> wanttoKnow = new HashMap<String, String>();
        // Matches on the standard name column, so the result holds one map per alias of that
        // channel.
        wanttoKnow.put("name", standardName);
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        resultList = sqliteBaseUtil.query(tableName, wanttoKnow, "", false);
        return resultList;
    }

    /*******************************************************************************
     * 更新影片频道播放次数
     *******************************************************************************/
    public void updateProgramNum(String alias, int progNum) {
        HashMap<String, String> wanttoKnow = new HashMap<String, String>();
        wanttoKnow.put("alias", alias);
        // If several rows share the alias, the loop keeps the name from the last one.
        List<Map<String, String>> resultList = sqliteBaseUtil.query(tableName, wanttoKnow, "", false);
        String name = null;
        if (resultList.size() > 0) {
            for (Map<String, String> map : resultList) {
                name = map.get("name");
            }
        }
        // The update is keyed on the standard name, so progNum is written as a string to every
        // alias row of that channel. An alias with no row changes nothing.
        if (null != name) {
            wanttoKnow.clear();
            wanttoKnow.put("name", name);

            Map<String, String> values = new HashMap<String, String>();
            values.put("prog_num", progNum + "");

            sqliteBaseUtil.update(tableName, values, wanttoKnow);
        }
    }

    /*******************************************************************************
     * 调试代码/检查数据库数据信息
     *******************************************************************************/
    public void queryAll() {
        List<Map<String, String>> list = sqliteBaseUtil.queryAll(tableName, "", false);
        for (Map<String, String> map : list) {
            String aliasStr = map.get("alias");
            LogUtil.Logd(TAG, "aliasStr = " + aliasStr);
        }
    }
}
