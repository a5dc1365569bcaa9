/*
 * Turns a tapped list row into a ReadRecord and passes it to CacheUtils.putReadRecord, which puts
 * it first and drops any older record with the same fileId. loadReadRecords slices
 * CacheUtils.readRecords into fixed pages for the history screen. ClickTracker keeps no state of
 * its own, so it always reads from the cache.
 */
package com.galvovex.product.util;

import android.content.Context;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.sugar.ReadRecord;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.download.MapUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the reading history: every tapped article row is stored as a ReadRecord (through
 * CacheUtils), and the history screen reads it back page by page.
 */
public class ClickTracker {

    /** Records per history page; a full page lets the list load more. */
    private static final int PAGE_SIZE = 20;

    /**
     * Stores the tapped row at the top of the reading history. Rows without a fileId (module
     * rows) are not articles and are left out.
     */
    public static void track(HashMap<String, String> row) {
        if (StringUtils.isBlank(MapUtils.getString(row, "fileId"))) {
            return;
        }
        ReadRecord record = new ReadRecord();
        record.title = MapUtils.getString(row, "title");
        record.publishtime = MapUtils.getString(row, "publishtime");
        // The small picture first, as the history rows show a thumbnail.
        record.imageurl = MapUtils.getString(row, "picSmall");
        // The picture falls back from small to middle to big. A row with none of the three leaves
        // imageurl blank.
        if (StringUtils.isBlank(record.imageurl)) {
            record.imageurl = MapUtils.getString(row, "picMiddle");
        }
        if (StringUtils.isBlank(record.imageurl)) {
            record.imageurl = MapUtils.getString(row, "picBig");
        }
        record.source = MapUtils.getString(row, "source");
        // The whole row is kept as JSON. CacheUtils reads the fileId back from it to find the same
        // article again.
        record.json = new JSONObject(row).toString();
        record.datatype = 100;
        record.articletype = MapUtils.getInt(row, "articleType");
        CacheUtils.getInstance(ReaderApplication.getInstance()).putReadRecord(record);
    }

    /**
     * One page (from 0) of the reading history, newest first. Runs on the caller's worker thread;
     * the caller hands the returned list to the callback on the main thread, so the callback is
     * not called from here.
     */
    public static List<ReadRecord> loadReadRecords(Context context, ReaderApplication application, int page,
                                                   ResponseCallback<List> callback) {
        List<ReadRecord> records = CacheUtils.getInstance(application).readRecords();
        // Both ends are capped at the history size. With 45 records, page 2 covers 40 to 45 and
        // page 3 gives an empty list, which tells the caller the history has ended.
        int from = Math.min(records.size(), page * PAGE_SIZE);
        int to = Math.min(records.size(), from + PAGE_SIZE);
        // A copy rather than the subList view, so the page does not depend on the full list it was
        // cut from.
        return new ArrayList<ReadRecord>(records.subList(from, to));
    }
}
