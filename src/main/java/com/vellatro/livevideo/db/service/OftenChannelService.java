/*
 * Records frequently watched channels in the "often_watch" table through SqliteBaseUtil, one row
 * per movie_name with play count, score and time columns. updateOrInsertOftenChannels first trims
 * the table below MAX_OFTEN_WATCH_RECORD, then updates the row with the same movie_name or inserts
 * a new one. The three getters each read one column for a name and fall back to 0. The other
 * methods list, check or delete rows.
 */
package com.vellatro.livevideo.db.service;

import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OftenChannelService {
    static final String TAG = OftenChannelService.class.getSimpleName();

    private static final int MAX_OFTEN_WATCH_RECORD = 30;

    private static OftenChannelService mInstance;

    public static synchronized OftenChannelService getInstance() {
        if (mInstance == null) {
            mInstance = new OftenChannelService();
        }
        return mInstance;
    }

    private static String tableName = "often_watch";

    /************************************************************
     * 基础sqlite操作器
     ************************************************************/
    SqliteBaseUtil sqliteBaseUtil = SqliteBaseUtil.getInstace();

    /*******************************************************************************
     * 按指定列查询常看频道纪录
     *******************************************************************************/
    public List<Map<String, String>> queryOftenChannels(String columnStr) {
        // Sorts by whatever column the caller names, with the direction flag set to true;
        // queryOftenChannelsOrderByProNum passes false for movie_play_number instead.
        return sqliteBaseUtil.queryAll(tableName, columnStr, true);
    }

    /*******************************************************************************
     * 按播放次数查询常看频道纪录
     *******************************************************************************/
    public List<Map<String, String>> queryOftenChannelsOrderByProNum() {
        return sqliteBaseUtil.queryAll(tableName, "movie_play_number", false);
    }

    /*******************************************************************************
     * 增加OftenChannel纪录
     *******************************************************************************/
    public long updateOrInsertOftenChannels(Map<String, String> updateMap) {

        // The same list drives both the trimming and the name search, so a name whose row was
        // trimmed is no longer found and gets inserted again from updateMap alone.
        List<Map<String, String>> list = sqliteBaseUtil.query(tableName, null, "_id", true);
        Map<String, String> whereMap = new HashMap<String, String>();
        // Trimming starts at 30 rows. Rows are deleted from the end until fewer than 30 remain,
        // so a new name keeps the table at 30.
        while (list.size() >= MAX_OFTEN_WATCH_RECORD) {// 达到了支持常看的最大记录数

            Map<String, String> tepMap = new HashMap<String, String>();
            // Removing from the in-memory list as well as from the table lets the loop condition
            // see the shrinking size; whereMap's single key is overwritten on each pass.
            tepMap = list.remove(list.size() - 1);
            String name = tepMap.get("movie_name");
            whereMap.put("movie_name", name);
            sqliteBaseUtil.delete(tableName, whereMap);
        }

        String insertName = updateMap.get("movie_name");
        // A null movie_name in updateMap never matches, so it always ends in an insert. A match
        // returns the update's result at once. Example: with 30 rows and the name among the first
        // 29, one row is deleted and the match is updated, leaving 29 rows.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> tepMap = new HashMap<String, String>();
                tepMap = list.get(i);
                String name = tepMap.get("movie_name");
                if (null != insertName && null != name) {
                    if (insertName.equals(name)) {
                        whereMap.clear();
                        whereMap.put("movie_name", insertName);
                        LogUtil.Logd(TAG, "update often_channel db");
                        return sqliteBaseUtil.update(tableName, updateMap, whereMap);
                    }
                }
            }
        }
        LogUtil.Logd(TAG, "insert often_channel db");
        return sqliteBaseUtil.insert(tableName, updateMap);
    }

    /*******************************************************************************
     * 通过名称获取该名称播放次数
     *******************************************************************************/
    public int getNumberByName(String name) {
        Map<String, String> whereMap = new HashMap<String, String>();
        String number = "0";
        whereMap.put("movie_name", name);
        // The where-map already limits rows to the name, but the loop still skips null or empty
        // names, so getNumberByName("") returns 0 even if rows with an empty name exist.
        List<Map<String, String>> oftenList = sqliteBaseUtil.query(tableName, whereMap, "_id", true);
        if (oftenList.size() > 0) {
            for (int i = 0; i < oftenList.size(); i++) {
                Map<String, String> tepMap = new HashMap<String, String>();
                tepMap = oftenList.get(i);
                String tmpName = tepMap.get("movie_name");
                if (null != tmpName && null != name && !"".equals(tmpName) && !"".equals(name)) {
                    if (tmpName.equals(name)) {
                        // Takes the first matching row in _id order; any duplicates after it are
                        // ignored.
                        number = tepMap.get("movie_play_number");
                        break;
                    }
                }
            }
        }
        // The string default "0" covers no matching row and a null or empty name, and parses to 0.
        return StrUtil.parseInt(number);
    }

    /*******************************************************************************
     * 通过名称获取该节目评分
     *******************************************************************************/
    public int getScorelByName(String name) {
        Map<String, String> whereMap = new HashMap<String, String>();
        String score = "0";
        whereMap.put("movie_name", name);
        List<Map<String, String>> oftenList = sqliteBaseUtil.query(tableName, whereMap, "_id", true);
        if (oftenList.size() > 0) {
            for (int i = 0; i < oftenList.size(); i++) {
                Map<String, String> tepMap = new HashMap<String, String>();
                tepMap = oftenList.get(i);
                String tmpName = tepMap.get("movie_name");
                if (null != tmpName && null != name && !"".equals(tmpName) && !"".equals(name)) {
                    if (tmpName.equals(name)) {
                        // Same lookup as getNumberByName, reading movie_score instead, with 0 when
                        // the name has no row.
                        score = tepMap.get("movie_score");
                        break;
                    }
                }
            }
        }
        return StrUtil.parseInt(score);
    }

    /*******************************************************************************
     * 通过名称获取该节目时间
     *******************************************************************************/
    public int getTimeByName(String name) {
        Map<String, String> whereMap = new HashMap<String, String>();
        String allTime = "0";
        whereMap.put("movie_name", name);
        List<Map<String, String>> oftenList = sqliteBaseUtil.query(tableName, whereMap, "_id", true);
        if (oftenList.size() > 0) {
            for (int i = 0; i < oftenList.size(); i++) {
                Map<String, String> tepMap = new HashMap<String, String>();
                tepMap = oftenList.get(i);
                String tmpName = tepMap.get("movie_name");
                if (null != tmpName && null != name && !"".equals(tmpName) && !"".equals(name)) {
                    if (tmpName.equals(name)) {
                        // Same lookup again for movie_time, with 0 when no row matches.
                        allTime = tepMap.get("movie_time");
                        break;
                    }
                }

            }
        }
        return StrUtil.parseInt(allTime);
    }

    /*******************************************************************************
     * 删除常看频道纪录
     *******************************************************************************/
    public long deleteOftenChannel(String name) {
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("movie_name", name);
        // Deletes every row with this name, however many there are.
        return sqliteBaseUtil.delete(tableName, whereMap);
    }

    /*******************************************************************************
     * 全部删除所有纪录
     *******************************************************************************/
    public long deleteAll() {
        return sqliteBaseUtil.deleteAll(tableName);
    }

    /*******************************************************************************
     * 判断指定名称的频道是否已有纪录
     *******************************************************************************/
    public boolean channelIsExist(String movieName) {
        boolean flag = false;
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("movie_name", movieName);
        // Any matching row gives true. Unlike the getters, this does not filter out an empty name,
        // so it can match rows whose movie_name is empty.
        List<Map<String, String>> resultList = sqliteBaseUtil.query(tableName, whereMap, " _id", true);
        if (resultList.size() >= 1) {// 已存在
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
