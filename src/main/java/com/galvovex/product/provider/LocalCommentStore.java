/*
 * Reads and writes rows of newscommentlib through a ReaderDbHelper made once per store.
 * saveComment writes a row keyed by comment id, and getComment later finds it by that id, which is
 * how a stored praise is recognised. Each method gets its database from the helper at the time of
 * the call.
 */
package com.galvovex.product.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.product.comment.bean.Comment;

/**
 * Keeps the comments this device has praised, in table newscommentlib of reader.db.
 */
public class LocalCommentStore {

    private static final String TABLE_NAME = "newscommentlib";
    private static final String NEWS_COMMENT_ID = "NEWS_COMMENT_ID";
    private static final String NEWS_COMMENT_CONTENT = "NEWS_COMMENT_CONTENT";
    private static final String NEWS_COMMENT_USERNAME = "NEWS_COMMENT_USERNAME";
    private static final String NEWS_COMMENT_COMMENTTIME = "NEWS_COMMENT_COMMENTTIME";
    private static final String NEWS_COMMENT_GREAT = "NEWS_COMMENT_GREAT";

    private final ReaderDbHelper dbHelper;

    public LocalCommentStore(Context context) {
        dbHelper = new ReaderDbHelper(context);
    }

    /**
     * Returns the stored copy of the comment (id, content and praise count), or null when this
     * device has not praised it.
     */
    public Comment getComment(int id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only id, content and praise count are read back; username and comment time are written
        // by saveComment but never returned. The order of this projection fixes the indexes 0, 1
        // and 2 used below.
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{NEWS_COMMENT_ID, NEWS_COMMENT_CONTENT, NEWS_COMMENT_GREAT},
                NEWS_COMMENT_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // An empty cursor means the id was never saved; the finally block still closes the
            // cursor on this early return.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Comment comment = new Comment();
            comment.id = cursor.getInt(0);
            comment.setContent(cursor.getString(1));
            comment.setCountPraise(cursor.getInt(2));
            return comment;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the comment as praised; a comment already stored gets its row replaced.
     */
    public void saveComment(Comment comment) {
        ContentValues values = new ContentValues();
        values.put(NEWS_COMMENT_ID, comment.getId());
        values.put(NEWS_COMMENT_CONTENT, comment.getContent());
        values.put(NEWS_COMMENT_USERNAME, comment.getUserName());
        values.put(NEWS_COMMENT_COMMENTTIME, comment.getCreated());
        values.put(NEWS_COMMENT_GREAT, comment.getCountPraise());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Updating first and inserting only when no row matched keeps one row per id for writes
        // made here; e.g. saving comment 42 twice leaves a single row holding the second praise
        // count.
        int rows = db.update(TABLE_NAME, values, NEWS_COMMENT_ID + " = ?",
                new String[]{String.valueOf(comment.getId())});
        if (rows == 0) {
            db.insert(TABLE_NAME, null, values);
        }
    }
}
