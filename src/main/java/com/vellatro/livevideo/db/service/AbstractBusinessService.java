/*
 * Defines the operations a table-backed service must provide: insert and update from
 * ContentValues, two list queries with a boolean direction flag, and deletes of all rows or by a
 * column name. Rows come back as maps from column name to string value. The long results carry
 * whatever count or row id a subclass chooses to return.
 */
package com.vellatro.livevideo.db.service;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

public abstract class AbstractBusinessService {
    /********************************************************
     * 给表增加数据
     ********************************************************/
    public abstract long insert(ContentValues values);

    /********************************************************
     * 更新表数据
     ********************************************************/
    public abstract long update(ContentValues values);

    /********************************************************
     * 查询所有数据。
     ********************************************************/
    public abstract List<Map<String, String>> queryAll(boolean isDesc);

    /********************************************************
     * 根据条件查询
     ********************************************************/
    public abstract List<Map<String, String>> query(boolean isDesc);

    /********************************************************
     * 删除所有数据
     ********************************************************/
    public abstract long deleteAll();

    /********************************************************
     * 删除指定column的数据
     ********************************************************/
    public abstract long delete(String columnName);
}
