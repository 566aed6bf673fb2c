/*
 * Declares the operations a table data access object must provide: two row queries returning
 * column-to-string maps, plus insert, update, delete by where clause and delete-all.
 */
package com.vellatro.livevideo.db.dao;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

public abstract class AbstractBusinessDAO {

    public abstract List<Map<String, String>> queryAll(boolean bStringSort);

    public abstract List<Map<String, String>> query(boolean bStringSort);

    public abstract long insert(ContentValues cvInsert);

    public abstract long update(ContentValues cvUpdate);

    public abstract long delete(final String where);

    public abstract long deleteAll();

}
