/*
 * Records in the app's CacheManager that a column has been opened, and answers whether it was.
 * Each column is keyed by its id together with ReaderApplication.siteId, so the same column id on
 * another site counts separately.
 */
package com.galvovex.product.util.multiplechoicealbun;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;

/**
 * Remembers, on the device, which columns the reader has opened (touched).
 */
public class AlbumUtils {

    /** Whether setColumn has marked the column as opened. */
    public static boolean isColumnTouched(Column column, ReaderApplication app) {
        // Only whether the entry exists matters; the stored value is never read.
        return CacheManager.getInstance(app).getAsString(touchedKey(column)) != null;
    }

    /** Marks the column as opened, under "column_touched_<columnId>_siteID_<siteId>". */
    public static void setColumn(ReaderApplication app, Column column) {
        CacheManager.getInstance(app).put(touchedKey(column), "1");
    }

    private static String touchedKey(Column column) {
        return "column_touched_" + column.getColumnId() + "_siteID_" + ReaderApplication.siteId;
    }
}
