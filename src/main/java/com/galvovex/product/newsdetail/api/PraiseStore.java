/*
 * Keeps a per-device set of praised news ids in one table, reached through a single lazily created
 * ReaderDbHelper. savePraise calls isPraised first, so this class stores each id at most once.
 */
package com.galvovex.product.newsdetail.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.provider.ReaderDbHelper;

/**
 * Remembers which news this device has praised, in table priselib of reader.db.
 */
public class PraiseStore {

    private static final String TABLE_NAME = "priselib";
    private static final String PRISED_NEWSID = "PRISED_NEWSID";

    private static PraiseStore instance;

    private final ReaderDbHelper dbHelper;

    private PraiseStore() {
        dbHelper = new ReaderDbHelper(ReaderApplication.getInstance());
    }

    /**
     * synchronized so that concurrent first calls cannot each create a helper for the same
     * database.
     */
    public static synchronized PraiseStore getInstance() {
        if (instance == null) {
            instance = new PraiseStore();
        }
        return instance;
    }

    /**
     * Whether the news has been praised on this device.
     */
    public boolean isPraised(String newsId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{PRISED_NEWSID}, PRISED_NEWSID + " = ?",
                new String[]{newsId}, null, null, null);
        try {
            // Any matching row counts. The finally block closes the cursor even when getCount
            // throws.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Records the news as praised; returns true when it is stored (or already was).
     */
    public boolean savePraise(String newsId) {
        if (isPraised(newsId)) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put(PRISED_NEWSID, newsId);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields false. The lookup
        // and the insert are separate statements.
        return dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
    }
}
