/*
 * Tracks which news items have been read, through a content provider keyed by NEWS_READ_ID.
 * insertReadRecord queries first and inserts only when no matching row exists. Both methods
 * overwrite the data and action of the activity's own intent and then read the provider URI back
 * from it.
 */
package com.galvovex.product.download;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galvovex.product.provider.NewsReadColumns;
import com.galvovex.product.provider.NewsReadProvider;

public class NewsReadHelper {
	/**
	 * Always returns true.
	 */
	public static boolean isAvailable(Context context) {
		return true;
	}

	/**
	 * Returns true when a query with selection NEWS_READ_ID = readId finds at least one row. Null
	 * arguments, a null cursor or any exception all give false.
	 */
	public static boolean hasReadRecord(Activity act, Context context, int readId) {
		if (act == null || context == null)
			return false;
		boolean result = false;
		// This changes the activity's intent for any later getIntent caller; the URI read back is
		// just CONTENT_URI.
		Intent intent = act.getIntent();
		intent.setData(NewsReadProvider.CONTENT_URI);
		intent.setAction(Intent.ACTION_PICK);
		Uri uri = intent.getData();
		Cursor cursor;
		try {
			cursor = context.getContentResolver().query(uri, NewsReadColumns.PROJECTION, "NEWS_READ_ID = " + readId, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
            }
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The check and the insert are separate provider calls, so they do not run as a single atomic
	 * step.
	 */
	public static void insertReadRecord(Activity act, Context context, int readId) {
		// 先在查询数据库中是否已有该记录
		if (hasReadRecord(act, context, readId))
			return;

		Intent intent = act.getIntent();
		intent.setData(NewsReadProvider.CONTENT_URI);
		intent.setAction(Intent.ACTION_INSERT);
		Uri uri = intent.getData();
		ContentValues values = new ContentValues();
		values.put("NEWS_READ_ID", readId);
		context.getContentResolver().insert(uri, values);
	}

}
