/*
 * Holds the SQL statements that create and alter the app's tables, built once from the column
 * names in Tables. DatabaseHelper runs them when creating a fresh database and when stepping
 * through upgrades. They are grouped here by the upgrade step that needs them.
 */
package com.vellatro.livevideo.db;

public class SmitSqls {

    /* 3 to 4升级时需要 */
    public static final String createIpChannelSql = String.format("Create table if not exists %s(%s integer primary key autoincrement, %s text, %s text, %s text, %s text, %s text);",
            Tables.IPChannel.tableName,
            Tables.IPChannel.id,
            Tables.IPChannel.index,
            Tables.IPChannel.channelName,
            Tables.IPChannel.channelNumber,
                  Tables.IPChannel.url, Tables.IPChannel.group);
    /**
     * Existing rows get -1, which rows without a matching dvb_channel entry keep after migration;
     * the other three new columns start at 0.
     */
    public static final String alterEditTableAddColumnOid = "alter table edit_table add column oid integer default -1;";
    /**
     * DatabaseHelper runs these four alters in the order oid, playTimes, score, watchTime, which
     * matches the column order in createEditTableSql_v4.
     */
    public static final String alterEditTableAddColumnScore = "alter table edit_table add column score integer default 0;";
    public static final String alterEditTableAddColumnPlayTimes = "alter table edit_table add column playTimes integer default 0;";
    public static final String alterEditTableAddColumnWatchTime = "alter table edit_table add column watchTime integer default 0;";

    /* 2 to 3升级时需要 */
    public static final String createDvbChannelSql = String.format("Create table if not exists %s(%s integer primary key autoincrement,%s integer, %s text, %s integer, %s integer, %s integer, %s integer, %s integer, %s integer);",
            Tables.DVBChannel.tableName,
            Tables.DVBChannel.id,
            Tables.DVBChannel.index,
            Tables.DVBChannel.channelName,
            Tables.DVBChannel.channelNumber,
            Tables.DVBChannel.freq,
            Tables.DVBChannel.sym,
            Tables.DVBChannel.mod,
            Tables.DVBChannel.authFlag,
                  Tables.DVBChannel.group);
    /**
     * Version 3 edit_table has _id plus nine columns, with channelName and url as text and the
     * rest as integer.
     */
    public static final String createEditTableSql_v3 = String.format("Create table if not exists %s(%s integer primary key autoincrement,%s integer, %s integer, %s integer, %s text, %s integer, %s integer, %s integer, %s integer, %s text);",
            Tables.EditTable.tableName,
            Tables.EditTable.id,
            Tables.EditTable.index,
            Tables.EditTable.newIndex,
            Tables.EditTable.hideFlag,
            Tables.EditTable.channelName,
            Tables.EditTable.channelNumber,
            Tables.EditTable.authFlag,
            Tables.EditTable.type,
            Tables.EditTable.group,
                  Tables.EditTable.url);
    /**
     * The version 4 layout is the v3 columns followed by oid, playTimes, score and watchTime as
     * integers, with no defaults.
     */
    public static final String createEditTableSql_v4 = String.format("Create table if not exists %s ( %s integer primary key autoincrement,%s integer, %s integer, %s integer, %s text, %s integer, %s integer, %s integer, %s integer, %s text, %s integer, %s integer, %s integer, %s integer);",
            Tables.EditTable.tableName,
            Tables.EditTable.id,
            Tables.EditTable.index,
            Tables.EditTable.newIndex,
            Tables.EditTable.hideFlag,
            Tables.EditTable.channelName,
            Tables.EditTable.channelNumber,
            Tables.EditTable.authFlag,
            Tables.EditTable.type,
            Tables.EditTable.group,
                  Tables.EditTable.url, Tables.EditTable.oid, Tables.EditTable.playTimes, Tables.EditTable.score, Tables.EditTable.watchTime);


    /* 1 to 2升级时需要 */
    public static final String createAliasTableSql = String.format("CREATE TABLE if not exists %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER, %s TEXT, %s TEXT);",
            Tables.AliasTable.tableName,
            "_id",
             Tables.AliasTable.prog_num, Tables.AliasTable.name, Tables.AliasTable.alias);
    /**
     * Clears every alias row before they are reloaded from the bundled asset.
     */
    public static final String clearAliasTableDataSql = String.format("delete from %s;", Tables.AliasTable.tableName);
    /**
     * Adds a column that createOftenWatchSql already declares, so it is used only when upgrading
     * from version 1.
     */
    public static final String oftenWatchAlterlastRecordTimeSql = "alter table often_watch add column record_time text";
    public static final String oftenWatchAlterRecordScoreSql = "alter table often_watch add column movie_score text";

    /* 0 底层设计系统 */
    public static final String createFavouriteSql = String.format("Create table if not exists %s(%s integer primary key autoincrement,%s text, %s text, %s text);",
            Tables.Favorite.tableName,
            Tables.Favorite.id,
            Tables.Favorite.movie_id,
            Tables.Favorite.movie_name,
            Tables.Favorite.movie_image_url);

    /**
     * History has the same shape as favorite: an autoincrement _id and three text columns.
     */
    public static final String createHistorySql = String.format("Create table if not exists %s(%s integer primary key autoincrement,%s text, %s text, %s text);",
            Tables.History.tableName,
            Tables.History.id,
            Tables.History.movie_id,
            Tables.History.movie_name,
            Tables.History.movie_image_url);

    /**
     * Every column apart from _id is text, including movie_play_number and movie_time. The 3→4
     * migration parses both as integers and multiplies movie_time by 60.
     */
    public static final String createOftenWatchSql = String.format("Create table if not exists %s(%s integer primary key autoincrement,%s text, %s text, %s text, %s text, %s text, %s text);",
            Tables.OftenWatch.tableName,
            Tables.OftenWatch.id,
            Tables.OftenWatch.movie_time,
            Tables.OftenWatch.movie_play_number,
            Tables.OftenWatch.record_time,
            Tables.OftenWatch.movie_score,
            Tables.OftenWatch.movie_name,
            Tables.OftenWatch.movie_image);
}
