/*
 * Content provider that maps five path names under its authority to codes 100 to 104. query serves
 * only code 100, building a one-row cursor through QueryMethod; every other URI gets a null
 * cursor. update passes whatever code the matcher returns, including UriMatcher.NO_MATCH, to
 * UpdateMethod. insert, delete and getType do nothing.
 */
package com.vellatro.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class IcastProvider extends ContentProvider {
    private static UriMatcher uriMatcher = null;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // These codes are the values query and UpdateMethod.update switch on, so changing one here
        // means changing it there too.
        uriMatcher.addURI("com.vellatro.provider.IcastProvider", "GET_INFO", 100);
        uriMatcher.addURI("com.vellatro.provider.IcastProvider", "UPDATE_PASSWORRD", 101);
        uriMatcher.addURI("com.vellatro.provider.IcastProvider", "UPDATE_CHANNEL", 102);
        uriMatcher.addURI("com.vellatro.provider.IcastProvider", "UPDATE_OTT_SWITCH", 103);
        uriMatcher.addURI("com.vellatro.provider.IcastProvider", "UPDATE_LAUNCHER_LOGO", 104);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int matchCode = uriMatcher.match(uri);
        Cursor ret = null;
        switch (matchCode) {
        case 100:
            ret = QueryMethod.query(projection, getContext());
            break;
        default:
            ret = null;
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int matchCode = uriMatcher.match(uri);
        return UpdateMethod.update(matchCode, getContext(), values);
    }
}
