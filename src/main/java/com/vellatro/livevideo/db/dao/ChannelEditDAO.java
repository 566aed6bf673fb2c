/*
 * Reads and writes two channel tables that share the _index column as their row key. dvb_channel
 * holds each channel's name, number and authFlag; edit_table also holds the edited order
 * (_newIndex) and hideFlag. The batch save methods run inside a transaction on the shared database
 * handle and update the edit_table row first, then the matching dvb_channel row. The getCurrent
 * list methods read the list type from ChannelUtil and choose the source from it: smart gives
 * dvb_channel rows with authFlag 1, edit gives visible edit_table rows, and all or any other value
 * gives every dvb_channel row.
 */
package com.vellatro.livevideo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.db.Tables;
import com.vellatro.livevideo.utils.ChannelUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelEditDAO {

    static final String TAG = ChannelEditDAO.class.getSimpleName();
    private static ChannelEditDAO mInstance;
    private static final Object syncObject = new Object();

    /**
     * These table names are used by every query and update below; channelDataFactoryResetRestore
     * repeats them as literals.
     */
    String editTableName = "edit_table";
    String dvbChannelTableName = "dvb_channel";

    private SqliteBaseUtil sqliteBaseUtil = SqliteBaseUtil.getInstace();
    /**
     * Opened once when the singleton is built; its beginTransaction and endTransaction calls
     * bracket each batch save and init.
     */
    private SQLiteDatabase database = sqliteBaseUtil.getDbHelper().getReadableDatabase();

    private ChannelEditDAO() {
    }

    /**
     * Creates the single instance lazily; the method is synchronized and also locks syncObject, so
     * it is built at most once.
     */
    public static synchronized ChannelEditDAO getInstance() {
        if (mInstance == null) {
            synchronized (syncObject) {
                if (mInstance == null) {
                    mInstance = new ChannelEditDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * Writes the result of manual editing. Each curList entry gets its position as _newIndex and
     * its position plus one as channelNumber, so an entry with _index 5 at position 0 is stored
     * with _newIndex 0 and channelNumber 1. Its other keys go unchanged to the edit_table row with
     * the same _index. invisibleList entries are written with their own values and no renumbering.
     * For both lists, only authFlag is then copied to dvb_channel.
     */
    public int saveEditChannelList(List<Map<String, String>> curList, List<Map<String, String>> invisibleList) {
        int ret = 1;
        int index, i;
        String authFlag;
        Map<String, String> whereMap = new HashMap<String, String>();
        // cloneMap and whereMap are reused across iterations, so each pass clears them before
        // filling them.
        Map<String, String> cloneMap = new HashMap<String, String>();
        Map<String, String> map;
        try {
            database.beginTransaction();
            for (i = 0; i < curList.size(); i++) {
                map = curList.get(i);
                cloneMap.clear();
                cloneMap.putAll(map);
                cloneMap.put("channelNumber", "" + (i + 1));
                cloneMap.put("_newIndex", "" + i);
                index = StrUtil.parseInt(cloneMap.get("_index"));
                whereMap.clear();
                whereMap.put("_index", "" + index);
                LogUtil.trace(TAG, "saveEditChannelList cloneMap1 = " + cloneMap + ",whereMap1=" + whereMap);
                sqliteBaseUtil.update(editTableName, cloneMap, whereMap);
                // authFlag must be read before cloneMap is cleared; it is then passed through
                // StrUtil.parseInt so that dvb_channel receives a number string.
                authFlag = cloneMap.get("authFlag");
                cloneMap.clear();
                cloneMap.put("authFlag", "" + StrUtil.parseInt(authFlag));
                LogUtil.trace(TAG, "saveEditChannelList cloneMap2 = " + cloneMap + ",whereMap2=" + whereMap);
                sqliteBaseUtil.update(dvbChannelTableName, cloneMap, whereMap);
            }
            for (i = 0; i < invisibleList.size(); i++) {
                map = invisibleList.get(i);
                cloneMap.clear();
                cloneMap.putAll(map);
                index = StrUtil.parseInt(cloneMap.get("_index"));
                whereMap.clear();
                whereMap.put("_index", "" + index);
                LogUtil.trace(TAG, "saveEditChannelList cloneMap3 = " + cloneMap + ",whereMap3=" + whereMap);
                sqliteBaseUtil.update(editTableName, cloneMap, whereMap);
                whereMap.clear();
                // whereMap is rebuilt here from the raw _index string, while the edit_table update
                // above used the parsed value.
                whereMap.put("_index", new String(cloneMap.get("_index")));
                authFlag = cloneMap.get("authFlag");
                cloneMap.clear();
                cloneMap.put("authFlag", "" + StrUtil.parseInt(authFlag));
                LogUtil.trace(TAG, "saveEditChannelList cloneMap4 = " + cloneMap + ",whereMap4=" + whereMap);
                sqliteBaseUtil.update(dvbChannelTableName, cloneMap, whereMap);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ret = 1;
            LogUtil.trace(TAG, "saveEditChannelList Exception");
            e.printStackTrace();
        } finally {
            LogUtil.trace(TAG, "saveEditChannelList finally");
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise every
            // update in the batch is rolled back.
            database.endTransaction();
        }

        return ret;
    }

    /**
     * Restores the unedited order. Each row's _newIndex is set to its own _index and its
     * channelNumber to _index plus one, so _index 7 becomes channel 8. The row is made visible and
     * authorized in edit_table, and dvb_channel gets the same number with authFlag 1. An empty
     * list returns -1 and nothing is written.
     */
    public int saveAllChannelList(List<Map<String, String>> editList) {
        int ret = 1;
        if (editList.size() == 0) {
            ret = -1;
        } else {
            Map<String, String> whereMap = new HashMap<String, String>();
            Map<String, String> valueMap = new HashMap<String, String>();
            try {
                database.beginTransaction();
                for (int i = 0; i < editList.size(); i++) {
                    Map<String, String> map = editList.get(i);
                    valueMap.clear();
                    valueMap.putAll(map);
                    int index = StrUtil.parseInt(valueMap.get("_index"));
                    valueMap.put("_newIndex", "" + index);
                    valueMap.put("hideFlag", "0");
                    valueMap.put("channelNumber", "" + (index + 1));
                    valueMap.put("authFlag", "1");
                    whereMap.clear();
                    whereMap.put("_index", "" + index);
                    LogUtil.trace(TAG, "saveAllChannelList cloneMap1 = " + valueMap + ",whereMap1=" + whereMap);
                    sqliteBaseUtil.update(editTableName, valueMap, whereMap);
                    valueMap.clear();
                    valueMap.put("channelNumber", "" + (index + 1));
                    valueMap.put("authFlag", "1");
                    LogUtil.trace(TAG, "saveAllChannelList cloneMap2 = " + valueMap + ",whereMap2=" + whereMap);
                    sqliteBaseUtil.update(dvbChannelTableName, valueMap, whereMap);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                ret = 1;
                LogUtil.trace(TAG, "saveAllChannelList Exception");
                e.printStackTrace();
            } finally {
                LogUtil.trace(TAG, "saveAllChannelList finally");
                database.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Builds the smart list. Only _index is taken from each input map, and every other value is
     * replaced. Authorized channels are numbered 1, 2 and so on in authList order and are made
     * visible with authFlag 1. Unauthorized channels are numbered separately from 1 in unauthList
     * order and are hidden with authFlag 0. The two groups therefore share channel numbers, which
     * is why getIndexByChannelNum adds authFlag 1 in smart mode.
     */
    public int saveSmartList(List<Map<String, String>> authList, List<Map<String, String>> unauthList) {
        int ret = 1;
        Map<String, String> whereMap = new HashMap<String, String>();
        Map<String, String> cloneMap = new HashMap<String, String>();
        int index;
        Map<String, String> map;
        try {
            database.beginTransaction();
            for (int i = 0; i < authList.size(); i++) {
                map = authList.get(i);
                cloneMap.clear();
                cloneMap.putAll(map);
                // _index is parsed before cloneMap is cleared, because the cleared map no longer
                // holds it.
                index = StrUtil.parseInt(cloneMap.get("_index"));
                cloneMap.clear();
                cloneMap.put("channelNumber", "" + (i + 1));
                cloneMap.put("_newIndex", "" + i);
                cloneMap.put("hideFlag", "0");
                cloneMap.put("authFlag", "1");
                whereMap.clear();
                whereMap.put("_index", "" + index);
                LogUtil.trace(TAG, "saveIntellegentList cloneMap = " + cloneMap + ",whereMap=" + whereMap);
                sqliteBaseUtil.update(editTableName, cloneMap, whereMap);
                cloneMap.clear();
                cloneMap.put("channelNumber", "" + (i + 1));
                cloneMap.put("authFlag", "1");
                LogUtil.trace(TAG, "saveIntellegentList cloneMap2 = " + cloneMap + ",whereMap=" + whereMap);
                sqliteBaseUtil.update(dvbChannelTableName, cloneMap, whereMap);
            }
            for (int i = 0; i < unauthList.size(); i++) {
                map = unauthList.get(i);
                cloneMap.clear();
                cloneMap.putAll(map);
                index = StrUtil.parseInt(cloneMap.get("_index"));
                cloneMap.clear();
                cloneMap.put("channelNumber", "" + (i + 1));
                cloneMap.put("_newIndex", "" + i);
                cloneMap.put("hideFlag", "1");
                cloneMap.put("authFlag", "0");
                whereMap.clear();
                whereMap.put("_index", "" + index);
                LogUtil.trace(TAG, "saveIntellegentList cloneMap3 = " + cloneMap + ",whereMap3=" + whereMap);
                sqliteBaseUtil.update(editTableName, cloneMap, whereMap);
                cloneMap.clear();
                cloneMap.put("channelNumber", "" + (i + 1));
                cloneMap.put("authFlag", "0");
                LogUtil.trace(TAG, "saveIntellegentList cloneMap4 = " + cloneMap + ",whereMap4=" + whereMap);
                sqliteBaseUtil.update(dvbChannelTableName, cloneMap, whereMap);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ret = 1;
            LogUtil.trace(TAG, "saveSmartList Exception");
            e.printStackTrace();
        } finally {
            LogUtil.trace(TAG, "saveSmartList finally");
            database.endTransaction();
        }

        return ret;
    }

    /**
     * Rows come back ordered by _index, not by the channelNumber that saveSmartList assigned.
     */
    public List<Map<String, String>> querySmartChannelList() {
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("authFlag", "1");
        return sqliteBaseUtil.query(dvbChannelTableName, whereMap, "_index", false);
    }

    /**
     * Hidden rows are included; the order follows _newIndex, the position saved by the edit
     * methods.
     */
    public List<Map<String, String>> queryAllEditChannelList() {
        List<Map<String, String>> resultlist = sqliteBaseUtil.queryAll(editTableName, "_newIndex", false);
        return resultlist;
    }

    /**
     * Returns only rows with hideFlag 0, ordered by _newIndex.
     */
    public List<Map<String, String>> queryVisibleEditChannelList() {
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("hideFlag", "0");
        return sqliteBaseUtil.query(editTableName, whereMap, "_newIndex", false);
    }

    public List<Map<String, String>> queryAllChannelList() {
        return sqliteBaseUtil.queryAll(dvbChannelTableName, "_index", false);
    }

    /**
     * Replaces dvb_channel with allChannelList. A null or empty list returns -1 and leaves the
     * table as it is. Otherwise existing rows are deleted and each ContentValues is inserted
     * inside the transaction. Returns 1 on success and -1 if an insert throws.
     */
    public int initAllChannelList(List<ContentValues> allChannelList) {
        int ret = 1;
        if (allChannelList == null || allChannelList.size() == 0)
            return -1;
        LogUtil.trace(TAG, "initAllChannelList allChannelList=" + allChannelList.toString());
        //删除之前的数据，重新存入新数据
        sqliteBaseUtil.deleteAll(dvbChannelTableName);
        try {
            database.beginTransaction();
            for (ContentValues values : allChannelList) {
                sqliteBaseUtil.insert(dvbChannelTableName, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.trace(TAG, "initAllChannelList Exception");
            ret = -1;
        }
        LogUtil.trace(TAG, "initAllChannelList finally");
        database.endTransaction();
        return ret;
    }

    /**
     * Performs the same replace-all for edit_table; null or empty input returns -1 before anything
     * is deleted.
     */
    public int initEditChannellist(List<ContentValues> allChannelList) {
        int ret = 1;
        if (allChannelList == null || allChannelList.size() == 0)
            return -1;
        sqliteBaseUtil.deleteAll(editTableName);
        try {
            database.beginTransaction();
            for (ContentValues values : allChannelList) {
                LogUtil.trace(TAG, "initEditChannellist values=" + values.toString());
                sqliteBaseUtil.insert(editTableName, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * Unknown list types fall back to the full dvb_channel list.
     */
    public List<Map<String, String>> getCurrentChannelList() {
        int channelListType = ChannelUtil.getChannelListType();
        List<Map<String, String>> list = null;
        switch (channelListType) {
            case Tables.Defines.SMART_TYPE:
                list = querySmartChannelList();
                break;
            case Tables.Defines.EDIT_TYPE:
                list = queryVisibleEditChannelList();
                break;
            case Tables.Defines.ALL_TYPE:
                list = queryAllChannelList();
                break;
            default:
                list = queryAllChannelList();
                break;
        }
        return list;
    }

    /**
     * This uses the same dispatch and ordering as getCurrentChannelIndexList and
     * getCurrentChannelNumList, so while the tables are unchanged, entry i of each list describes
     * the same channel.
     */
    public List<String> getCurrentChannelNameList() {
        int channelListType = ChannelUtil.getChannelListType();
        List<Map<String, String>> list = null;
        LogUtil.trace(TAG, "channelListType = " + channelListType);
        List<String> resultList = new ArrayList<String>();
        switch (channelListType) {
            case Tables.Defines.SMART_TYPE:
                list = querySmartChannelList();
                break;
            case Tables.Defines.EDIT_TYPE:
                list = queryVisibleEditChannelList();
                break;
            case Tables.Defines.ALL_TYPE:
                list = queryAllChannelList();
                break;
            default:
                list = queryAllChannelList();
                break;
        }
        String channelName = "";
        for (int i = 0; i < list.size(); i++) {
            channelName = list.get(i).get("channelName");
            resultList.add(channelName);
        }
        return resultList;
    }

    /**
     * Each _index string is turned into an int through StrUtil.parseInt; these are the keys the
     * update and lookup methods here take.
     */
    public List<Integer> getCurrentChannelIndexList() {
        int channelListType = ChannelUtil.getChannelListType();
        LogUtil.trace(TAG, "getCurrentChannelIndexList channelListType = " + channelListType);
        List<Map<String, String>> list = null;
        List<Integer> resultList = new ArrayList<Integer>();
        switch (channelListType) {
            case Tables.Defines.SMART_TYPE:
                list = querySmartChannelList();
                break;
            case Tables.Defines.EDIT_TYPE:
                list = queryVisibleEditChannelList();
                break;
            case Tables.Defines.ALL_TYPE:
                list = queryAllChannelList();
                break;
            default:
                list = queryAllChannelList();
                break;
        }
        int index;
        for (int i = 0; i < list.size(); i++) {
            index = StrUtil.parseInt(list.get(i).get("_index"));
            resultList.add(index);
        }
        return resultList;
    }

    /**
     * channelNumber is the number assigned by the save methods, which can differ from _index plus
     * one after an edit or smart save.
     */
    public List<Integer> getCurrentChannelNumList() {
        List<Map<String, String>> list = null;
        List<Integer> resultList = new ArrayList<Integer>();
        int channelListType = ChannelUtil.getChannelListType();
        switch (channelListType) {
            case Tables.Defines.SMART_TYPE:
                list = querySmartChannelList();
                break;
            case Tables.Defines.EDIT_TYPE:
                list = queryVisibleEditChannelList();
                break;
            case Tables.Defines.ALL_TYPE:
                list = queryAllChannelList();
                break;
            default:
                list = queryAllChannelList();
                break;
        }
        int num;
        for (int i = 0; i < list.size(); i++) {
            num = StrUtil.parseInt(list.get(i).get("channelNumber"));
            resultList.add(num);
        }
        return resultList;
    }

    /**
     * Returns the _index of the first row whose channelName matches exactly, or -1 if none does.
     * Edit mode searches edit_table including hidden rows; every other mode searches all of
     * dvb_channel with no authFlag filter.
     */
    public int getIndexByChannelName(String channelName) {
        int channelListType = ChannelUtil.getChannelListType();
        Map<String, String> whereMap = new HashMap<String, String>();
        int ret = -1;
        List<Map<String, String>> list = null;
        whereMap.put("channelName", channelName);
        switch (channelListType) {
            case Tables.Defines.SMART_TYPE:
                list = sqliteBaseUtil.query(dvbChannelTableName, whereMap, "_index", false);
                break;
            case Tables.Defines.EDIT_TYPE:
                list = sqliteBaseUtil.query(editTableName, whereMap, "_index", false);
                break;
            case Tables.Defines.ALL_TYPE:
                list = sqliteBaseUtil.query(dvbChannelTableName, whereMap, "_index", false);
                break;
            default:
                list = sqliteBaseUtil.query(dvbChannelTableName, whereMap, "_index", false);
                break;
        }

        if (list != null && list.size() > 0) {
            Map<String, String> m = list.get(0);
            ret = StrUtil.parseInt(m.get("_index"));
        }
        return ret;
    }

    /**
     * Maps a channel number back to its _index, or -1 if none matches. Smart mode also requires
     * authFlag 1, so the number picks the authorized channel rather than the unauthorized one that
     * saveSmartList gave the same number. Edit mode searches edit_table including hidden rows.
     */
    public int getIndexByChannelNum(int num) {
        int channelListType = ChannelUtil.getChannelListType();
        int ret = -1;
        List<Map<String, String>> list = null;
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("channelNumber", "" + num);
        switch (channelListType) {
            case Tables.Defines.SMART_TYPE:
                whereMap.put("authFlag", "1");
                list = sqliteBaseUtil.query(dvbChannelTableName, whereMap, "_index", false);
                break;
            case Tables.Defines.EDIT_TYPE:
                list = sqliteBaseUtil.query(editTableName, whereMap, "_index", false);
                break;
            case Tables.Defines.ALL_TYPE:
                list = sqliteBaseUtil.query(dvbChannelTableName, whereMap, "_index", false);
                break;
            default:
                list = sqliteBaseUtil.query(dvbChannelTableName, whereMap, "_index", false);
                break;
        }

        if (list != null && list.size() > 0) {
            Map<String, String> m = list.get(0);
            ret = StrUtil.parseInt(m.get("_index"));
        }
        return ret;
    }

    /**
     * Sets authFlag to 0 for one channel in both tables; hideFlag is left as it is. Returns 1 in
     * every case.
     */
    public int hideUnauthorizedChannelsByIndex(int index) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("authFlag", "0");
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("_index", "" + index);
        sqliteBaseUtil.update(editTableName, map, whereMap);
        sqliteBaseUtil.update(dvbChannelTableName, map, whereMap);
        return 1;
    }

    /**
     * Writes hideFlag as given into edit_table only, so the smart and all lists are unaffected.
     * Returns 1 in every case.
     */
    public int hideAndShowMyChannelsByIndex(int hideFlag, int index) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("hideFlag", "" + hideFlag);
        Map<String, String> whereMap = new HashMap<String, String>();
        whereMap.put("_index", "" + index);
        sqliteBaseUtil.update(editTableName, map, whereMap);
        return 1;
    }

    /**
     * Empties both tables and switches the list type to all, so the getCurrent and getIndexBy
     * methods read dvb_channel afterwards.
     */
    public void channelDataFactoryResetRestore(Context context) {
        sqliteBaseUtil.deleteAll("dvb_channel");
        sqliteBaseUtil.deleteAll("edit_table");
        ChannelUtil.saveChannelListType(Tables.Defines.ALL_TYPE);//重置时对频道列表选中全部选项
    }

}
