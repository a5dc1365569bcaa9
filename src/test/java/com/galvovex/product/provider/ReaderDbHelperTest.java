/*
 * Writes reader.db by hand at a chosen old version, then opens it with ReaderDbHelper so SQLite's
 * upgrade path runs up to version 20. A database at version 17 keeps its collect and read rows,
 * gains the two collectlib columns it lacks and gets empty newscommentlib and priselib tables. A
 * version 16 database is rebuilt with empty tables. oldDatabase must run before the helper first
 * opens the file, or the helper creates a fresh database.
 */
package com.galvovex.product.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderDbHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // A reader.db of the given version with a collect row (without the columns 17 lacks) and a read mark.
    private void oldDatabase(int version) {
        // openOrCreateDatabase needs the databases directory to exist, which it may not in a new
        // test environment.
        context.getDatabasePath("reader.db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("reader.db"), null);
        db.execSQL("CREATE TABLE collectlib (_id integer primary key autoincrement, COLLECT_TITLE text)");
        db.execSQL("CREATE TABLE newsreadlib (_id integer primary key autoincrement, NEWS_READ_ID integer, NEWS_READ_TIME timestamp)");
        db.execSQL("INSERT INTO collectlib (COLLECT_TITLE) VALUES ('kept')");
        db.execSQL("INSERT INTO newsreadlib (NEWS_READ_ID) VALUES (9)");
        // The stored version decides which upgrade branch the helper takes when it opens the file.
        db.setVersion(version);
        db.close();
    }

    private static long rows(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void version17StepsUpKeepingItsRows() {
        oldDatabase(17);

        // The stored version is below the helper's, so opening for writing runs the upgrade before
        // returning.
        SQLiteDatabase db = new ReaderDbHelper(context).getWritableDatabase();

        assertEquals(20, db.getVersion());
        assertEquals(1, rows(db, "collectlib"));
        assertEquals(1, rows(db, "newsreadlib"));
        // Naming the two added columns makes the query fail if the upgrade didn't add them; the
        // row itself must still read 'kept'.
        Cursor c = db.rawQuery("SELECT COLLECT_TITLE, COLLECT_DATATYPE, COLLECT_EXTRADATA FROM collectlib", null);
        assertTrue(c.moveToFirst());
        assertEquals("kept", c.getString(0));
        c.close();
        assertEquals(0, rows(db, "newscommentlib"));
        assertEquals(0, rows(db, "priselib"));
        db.close();
    }

    @Test
    public void olderVersionsAreRebuiltEmpty() {
        oldDatabase(16);

        SQLiteDatabase db = new ReaderDbHelper(context).getWritableDatabase();

        assertEquals(20, db.getVersion());
        assertEquals(0, rows(db, "collectlib"));
        assertEquals(0, rows(db, "newsreadlib"));
        // Only proves that COLLECT_DATATYPE exists in the rebuilt table; the query throws
        // otherwise.
        db.rawQuery("SELECT COLLECT_DATATYPE FROM collectlib", null).close();
        assertEquals(0, rows(db, "newscolumnattlib"));
        db.close();
    }
}
