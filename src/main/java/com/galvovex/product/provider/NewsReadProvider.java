/*
 * Exposes newsreadlib to other components through a ContentResolver. query passes its arguments
 * straight to SQLite on that table, whatever the uri. insert adds one row and announces a change,
 * so cursors returned by query can reload.
 */
package com.galvovex.product.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * ContentProvider over the read-news table newsreadlib in reader.db. Only query and insert are
 * supported.
 */
public class NewsReadProvider extends ContentProvider {

    /** Must equal the android:authorities of this provider in the manifest. */
    public static final String AUTHORITY = "com.galvovex.product.provider.NewsReadProvider";
    /**
     * Inserted rows get URIs under this one; e.g. row 7 becomes CONTENT_URI + "/7".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NewsReadColumns.TABLE_NAME);

    private ReaderDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new ReaderDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(NewsReadColumns.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for changes on uri; the notifyChange in insert reaches it when the
        // new row URI falls under that uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets this same directory type, including a single-row URI.
        return "vnd.android.cursor.dir/vnd.galvovex.newsread";
    }

    /**
     * Stores one read mark; the read time is set to now when the values carry none.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Working on a copy leaves the caller's ContentValues unchanged when the read time is
        // added.
        ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
        if (!row.containsKey(NewsReadColumns.NEWS_READ_TIME)) {
            row.put(NewsReadColumns.NEWS_READ_TIME, System.currentTimeMillis());
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(NewsReadColumns.TABLE_NAME, null, row);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null, and no change is
        // announced.
        if (rowId == -1) {
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not supported: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported: " + uri);
    }
}
