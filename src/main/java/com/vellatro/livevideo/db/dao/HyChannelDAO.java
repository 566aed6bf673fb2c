/*
 * Builds and maintains "edit_table", the merged list of DVB and IP channels, and maps its rows to
 * HyChannel objects. initEditTableData reads the dvb_channel and ip_channel tables, slots each IP
 * channel into the DVB list at its _index, renumbers the result and replaces the table. loadAll
 * reads the list back ordered by _newIndex, or once by _index after setChannelSettingFlag. Batch
 * writes run in transactions on the one database handle held by the singleton.
 */
package com.vellatro.livevideo.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellatro.livevideo.biz.HyChannel;
import com.vellatro.livevideo.db.SqliteBaseUtil;
import com.vellatro.livevideo.db.Tables;
import com.vellatro.livevideo.utils.ChannelUtil;
import com.vellatro.livevideo.utils.LogUtil;
import com.vellatro.livevideo.utils.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HyChannelDAO {

    static final String TAG = HyChannelDAO.class.getSimpleName();

    private String editTableName = "edit_table";
    private boolean channelSettingFlag = false;

    private SqliteBaseUtil sqliteBaseUtil;
    private SQLiteDatabase database;

    private HyChannelDAO() {
        sqliteBaseUtil = SqliteBaseUtil.getInstace();
        database = sqliteBaseUtil.getDbHelper().getReadableDatabase();
    }

    /**
     * Holder is loaded on the first getInstance call, and class initialization runs once, so
     * exactly one instance is created without locking.
     */
    private static class Holder {
        private static final HyChannelDAO instance = new HyChannelDAO();
    }

    public static HyChannelDAO getInstance() {
        return Holder.instance;
    }

    /**
     * Create a {@link ContentValues} object from the given channel.
     *
     * @return {@link ContentValues} object that will be treated as DB row.
     */
    private ContentValues convertToContentValues(HyChannel hc) {
        // The copy includes _id: update uses it to match the row, while inserting callers remove
        // it.
        ContentValues cv = new ContentValues(16);

        cv.put("_id", hc.id);
        cv.put("channelName", hc.channelName);
        cv.put("channelNumber", hc.channelNumber);
        cv.put("url", hc.url);
        cv.put("oid", hc.oid);
        cv.put("_type", hc.type);
        cv.put("_group", hc.group);
        cv.put("_index", hc.index);
        cv.put("_newIndex", hc.newIndex);
        cv.put("authFlag", hc.authFlag);
        cv.put("hideFlag", hc.hideFlag);
        cv.put("score", hc.score);
        cv.put("playTimes", hc.playTimes);
        cv.put("watchTime", hc.watchTime);

        return cv;
    }

    /**
     * Convert a given ContentValues object to an HyChannel object.
     *
     * @param cv Database row.
     * @return HyChannel instance.
     */
    private HyChannel convertToHyChannel(ContentValues cv) {
        HyChannel hc = new HyChannel();
        hc.id = cv.getAsInteger("_id");
        hc.channelName = cv.getAsString("channelName");

        // The first part of the split name is the simple name; a second part, when present,
        // becomes the extra name, otherwise the extra name is empty.
        String[] names = ChannelUtil.splitChannelName(hc.channelName);
        hc.channelNameSimple = names[0];
        hc.channelNameExtra = (names.length == 2) ? names[1] : "";

        hc.channelNumber = cv.getAsInteger("channelNumber");
        hc.url = cv.getAsString("url");
        hc.oid = cv.getAsInteger("oid");
        hc.type = cv.getAsInteger("_type");
        hc.group = cv.getAsInteger("_group");
        hc.index = cv.getAsInteger("_index");
        hc.newIndex = cv.getAsInteger("_newIndex");
        hc.authFlag = cv.getAsInteger("authFlag");
        hc.hideFlag = cv.getAsInteger("hideFlag");
        hc.score = cv.getAsInteger("score");
        hc.playTimes = cv.getAsInteger("playTimes");
        hc.watchTime = cv.getAsInteger("watchTime");

        return hc;
    }

    /**
     * Clears the two source tables and the edit table one after another, with no transaction
     * around them.
     */
    public void clearAllChannelTable() {
        sqliteBaseUtil.deleteAll("dvb_channel");
        sqliteBaseUtil.deleteAll("edit_table");
        sqliteBaseUtil.deleteAll("ip_channel");
    }

    /**
     * Delete all rows from channel edit table.
     */
    public long deleteAll() {
        return sqliteBaseUtil.deleteAll(editTableName);
    }

    /**
     * Delete item by the channel ID.
     *
     * @param id The id of the channel.
     */
    public void deleteById(int id) {
        sqliteBaseUtil.deleteById(editTableName, String.valueOf(id));
    }

    public void update(ContentValues values) {
        // The row is matched by the _id carried inside values, and every column in values, _id
        // included, is written.
        String whereClause = "_id" + "=?";
        String[] whereArgs = { values.getAsString("_id") };
        database.update(editTableName, values, whereClause, whereArgs);
    }

    /**
     * If need load channel info from database, set this flag, it will query by
     * _index.
     */
    public void setChannelSettingFlag() {
        // The flag holds for a single loadAll call, which resets it.
        channelSettingFlag = true;
    }

    public List<HyChannel> loadAll() {

        List<HyChannel> list = new ArrayList<HyChannel>();
        String sql = null;

        if (channelSettingFlag) {
            LogUtil.debug(TAG, "loadAll() channelSettingFlag is true load database by index");
            // Sorts by the original _index; the flag is cleared right away so the next load
            // returns to _newIndex order.
            sql = "SELECT * FROM " + editTableName + " ORDER BY + _index ASC"; // order
                                                                               // by
                                                                               // _index
            channelSettingFlag = false; // reset the flag.
        } else {
            sql = "SELECT * FROM " + editTableName + " ORDER BY + _newIndex ASC";
        }
        Cursor cursor = database.rawQuery(sql, null);
        // Each row is mapped column by column the same way convertToHyChannel maps a
        // ContentValues; the cursor is closed after the last row.
        while (cursor.moveToNext()) {
            HyChannel hc = new HyChannel();
            hc.id = (cursor.getInt(cursor.getColumnIndex("_id")));
            hc.channelName = cursor.getString(cursor
                    .getColumnIndex("channelName"));

            String[] names = ChannelUtil.splitChannelName(hc.channelName);
            hc.channelNameSimple = names[0];
            hc.channelNameExtra = (names.length == 2) ? names[1] : "";

            hc.channelNumber = (cursor.getInt(cursor
                    .getColumnIndex("channelNumber")));
            hc.url = cursor.getString(cursor.getColumnIndex("url"));
            hc.oid = (cursor.getInt(cursor.getColumnIndex("oid")));
            hc.type = (cursor.getInt(cursor.getColumnIndex("_type")));
            hc.group = (cursor.getInt(cursor.getColumnIndex("_group")));
            hc.index = (cursor.getInt(cursor.getColumnIndex("_index")));
            hc.newIndex = (cursor.getInt(cursor.getColumnIndex("_newIndex")));
            hc.authFlag = (cursor.getInt(cursor
                    .getColumnIndex("authFlag")));
            hc.hideFlag = (cursor.getInt(cursor
                    .getColumnIndex("hideFlag")));
            hc.score = (cursor.getInt(cursor.getColumnIndex("score")));
            hc.playTimes = (cursor.getInt(cursor
                    .getColumnIndex("playTimes")));
            hc.watchTime = (cursor.getInt(cursor
                    .getColumnIndex("watchTime")));

            list.add(hc);
        }
        cursor.close();
        return list;
    }

    public void saveCVList(List<ContentValues> channelList) {
        LogUtil.info(TAG, "saveList");
        database.beginTransaction();
        try {
            for (ContentValues cv : channelList) {
                // Removing _id changes the caller's ContentValues and lets the table give each
                // inserted row a new id.
                cv.remove("_id");
                sqliteBaseUtil.insert(editTableName, cv);
                LogUtil.debug(TAG, "saveCVList contentValue : " + cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still ends the transaction after this return; without
            // setTransactionSuccessful every insert of the batch is rolled back, and the exception
            // does not reach the caller.
            return;
        } finally {
            database.endTransaction();
        }
    }

    public void addHyChannelListToDB(List<HyChannel> channelList) {
        LogUtil.info(TAG, "saveList");
        database.beginTransaction();
        try {
            for (HyChannel hc : channelList) {
                ContentValues values = convertToContentValues(hc);
                // oid stays in the values, so a channel built by initEditTableData keeps the id of
                // its source row while the edit table assigns a new _id.
                values.remove("_id");   // must remove ID
                
                sqliteBaseUtil.insert(editTableName, values);
                LogUtil.debug(TAG, "saveList contentValue : " + values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Update the HyChannel list in the database.
     *
     * @param channelList HyChannel instance list.
     */
    public void saveListToDB(List<HyChannel> channelList) {
        LogUtil.info(TAG, "updateList");
        database.beginTransaction();
        try {
            for (HyChannel hc : channelList) {
                // Each channel is matched by its _id; an exception in any update rolls back all of
                // them.
                update(hc);
                LogUtil.debug(TAG, "updateList contentValue : " + hc);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Update the database row which matched by the id.
     *
     * @param hc The HyChannel need update.
     */
    public void update(HyChannel hc) {
        // Writes every mapped column, not only changed ones; it may run alone or inside the
        // transaction of saveListToDB.
        LogUtil.info(TAG, "updateHyChannel");
        ContentValues cv = convertToContentValues(hc);
        update(cv);
        LogUtil.debug(TAG, "saveHyChannel contentValue : " + cv);
    }

    public void initEditTableData() {

        // Example: DVB rows D0, D1, D2 and IP rows with _index 5 and 1. After sorting, the IP row
        // with _index 1 goes to position 1, giving D0, I1, D1, D2; 5 exceeds the size 4, so that
        // row is appended, giving D0, I1, D1, D2, I5. Renumbering then gives channel numbers 1 to
        // 5 and newIndex 0 to 4.
        List<Map<String, String>> dvblist;
        List<Map<String, String>> iplist;

        LogUtil.info(TAG, "initTableData");

        dvblist = DVBChannelDAO.newInstance().loadAll();
        iplist = IPChannelDAO.newInstance().loadAll();

        List<HyChannel> tmpList = new LinkedList<HyChannel>();
        for (int i = 0; i < dvblist.size(); i++) {
            Map<String, String> it = dvblist.get(i);
            HyChannel hc = new HyChannel();
            // DVB channels take index, group and auth flag from their row; usage counters start at
            // zero and every channel starts shown.
            hc.index = StrUtil.parseInt(it.get("_index"));
            hc.channelNumber = StrUtil.parseInt(it.get("channelNumber"));

            hc.url = "";
            hc.type = HyChannel.Type.DVB;
            hc.channelName = it.get("channelName");
            hc.oid = StrUtil.parseInt(it.get("_id"));
            hc.index = StrUtil.parseInt(it.get("_index"));
            hc.group = StrUtil.parseInt(it.get("_group"));
            hc.score = 0;
            hc.playTimes = 0;
            hc.watchTime = 0;
            hc.hideFlag = Tables.Defines.SHOW_FLAG;
            hc.authFlag = StrUtil.parseInt(it.get("authFlag"));

            tmpList.add(hc);

        }

        // Ascending order matters: each later IP channel's _index then counts positions in a list
        // that already holds the earlier IP channels. Integer.parseInt throws on a missing or
        // non-numeric _index.
        Collections.sort(iplist, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> lhs, Map<String, String> rhs) {
                int lIdx = Integer.parseInt(lhs.get("_index"));
                int rIdx = Integer.parseInt(rhs.get("_index"));
                return lIdx - rIdx;
            }
        });

        for (int i = 0; i < iplist.size(); i++) {
            Map<String, String> it = iplist.get(i);
            int index = Integer.parseInt(it.get("_index"));
            // An index beyond the end is clamped so the channel is appended; a negative index
            // would make LinkedList.add throw.
            if (index > tmpList.size()) {
                index = tmpList.size();
            }
            HyChannel hc = new HyChannel();
            hc.url = it.get("url");
            hc.channelName = it.get("channelName");
            // IP channels get the full name as their extra name and are always marked authorized.
            hc.channelNameExtra = it.get("channelName");
            hc.oid = StrUtil.parseInt(it.get("_id"));
            hc.type = HyChannel.Type.IP;
            hc.index = StrUtil.parseInt(it.get("_index"));
            hc.group = StrUtil.parseInt(it.get("_group"));
            hc.score = 0;
            hc.playTimes = 0;
            hc.watchTime = 0;
            hc.authFlag = Tables.Defines.AUTHORIZED_TYPE;
            hc.hideFlag = Tables.Defines.SHOW_FLAG;
            hc.channelNumber = StrUtil.parseInt(it.get("channelNumber"));

            tmpList.add(index, hc);

        }
        
		
        // cp array
        List<HyChannel> hyChannelList = new ArrayList<HyChannel>(tmpList.size());
        hyChannelList.addAll(tmpList);
        tmpList.clear();

        int size = hyChannelList.size();
        for (int i = 0; i < size; i++) {
            HyChannel channel = hyChannelList.get(i);
            // Channel numbers become the 1-based position and newIndex the 0-based one, replacing
            // the numbers read from the source tables; index keeps the source _index.
            channel.channelNumber = i + 1;
            channel.newIndex = i;
            LogUtil.trace(TAG, "channel = " + channel);
        }

        // The old rows are deleted outside the insert transaction, so if that batch rolls back the
        // edit table stays empty.
        deleteAll();
        addHyChannelListToDB(hyChannelList);
        LogUtil.info(TAG, "initTableData finish size = " + hyChannelList.size());
    }

}
