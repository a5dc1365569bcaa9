/*
 * Writes one version number per site and column type into newscolumnattlib. It uses a single
 * database handle taken in open() and released in close(), so several saves in a row can share
 * that handle.
 */
package com.galvovex.product.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.product.bean.NewsColumnAttBean;

/**
 * Stores the version of each fetched column list in table newscolumnattlib of reader.db.
 * Call open() before saveColumnAtt and close() after.
 */
public class NewsColumnDb {

    private static final String TABLE_NAME = "newscolumnattlib";
    private static final String NEWS_SITEID = "NEWS_SITEID";
    private static final String NEWS_COLUMN_ATT_TYPE = "NEWS_COLUMN_ATT_TYPE";
    private static final String NEWS_COLUMN_ATT_VERSION = "NEWS_COLUMN_ATT_VERSION";

    private final ReaderDbHelper dbHelper;
    /**
     * Null until open() and not cleared by close(); saveColumnAtt uses it directly, so open() must
     * come first.
     */
    private SQLiteDatabase db;

    public NewsColumnDb(Context context) {
        dbHelper = new ReaderDbHelper(context);
    }

    public void open() {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Keeps one row per site and column type: the row's version is replaced, or a row is added.
     */
    public void saveColumnAtt(NewsColumnAttBean columnAtt, long version) {
        ContentValues values = new ContentValues();
        values.put(NEWS_SITEID, columnAtt.getNewsSiteId());
        values.put(NEWS_COLUMN_ATT_TYPE, columnAtt.getNewsColumnAttType());
        values.put(NEWS_COLUMN_ATT_VERSION, version);
        // The row key is the pair (site id, column type); e.g. saving site 1, type 2 with version
        // 7 and later with version 9 leaves one row holding 9.
        int rows = db.update(TABLE_NAME, values, NEWS_SITEID + " = ? AND " + NEWS_COLUMN_ATT_TYPE + " = ?",
                new String[]{String.valueOf(columnAtt.getNewsSiteId()), String.valueOf(columnAtt.getNewsColumnAttType())});
        if (rows == 0) {
            db.insert(TABLE_NAME, null, values);
        }
    }

    public void close() {
        // Closes through the helper, which closes the database it handed out; open() must run
        // again before the next save.
        dbHelper.close();
    }
}
