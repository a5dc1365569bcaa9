/*
 * Stores the reader's activity in CacheManager as strings. The reading history is one Gson JSON
 * array under a key for each site, and counters are kept as decimal text. Each change to the
 * history reads the whole list, edits it and writes it back. Those methods are synchronized on the
 * single instance so that two changes cannot overwrite each other. siteId is part of every key, so
 * each site keeps its own history, counts and last column.
 */
package com.galvovex.product.util;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.sugar.ReadRecord;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.download.MapUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What the reader does, kept on the device in the app's CacheManager: the reading history (see
 * ClickTracker), the last column shown, column visits and shares. The static methods reach the
 * same CacheManager under the caller's own keys.
 */
public class CacheUtils {

    /**
     * Created by the first getInstance. The app passed to later calls is ignored.
     */
    private static CacheUtils instance;

    private final CacheManager cache;

    private CacheUtils(ReaderApplication app) {
        cache = CacheManager.getInstance(app);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances with
     * separate caches.
     */
    public static synchronized CacheUtils getInstance(ReaderApplication app) {
        if (instance == null) {
            instance = new CacheUtils(app);
        }
        return instance;
    }

    /** Stores the text under the key. */
    public static void put(String key, String value) {
        // Goes through ReaderApplication.getInstance, so callers need neither a CacheUtils nor a
        // context.
        CacheManager.getInstance(ReaderApplication.getInstance()).put(key, value);
    }

    /** The text under the key, or null. */
    public static String getAsString(String key) {
        return CacheManager.getInstance(ReaderApplication.getInstance()).getAsString(key);
    }

    /** Deletes the entry under the key. */
    public static void remove(String key) {
        CacheManager.getInstance(ReaderApplication.getInstance()).remove(key);
    }

    /** Remembers the column of the home tab last shown, under "last_column_id_siteID_<siteId>". */
    public void saveColumnId(int columnId) {
        cache.put("last_column_id_siteID_" + ReaderApplication.siteId, String.valueOf(columnId));
    }

    /** Counts an opening of the column, under "column_visit_<columnId>_siteID_<siteId>". */
    public void recordColumnVisit(int columnId) {
        countUp("column_visit_" + columnId + "_siteID_" + ReaderApplication.siteId);
    }

    /**
     * Counts a share of the article, under "share_<id>_siteID_<siteId>", and keeps the column it
     * was shared from under "share_column_<id>_siteID_<siteId>".
     */
    public void recordShare(String id, String tag) {
        countUp("share_" + id + "_siteID_" + ReaderApplication.siteId);
        cache.put("share_column_" + id + "_siteID_" + ReaderApplication.siteId, tag);
    }

    /**
     * Marks the article as read now: its entry in the reading history (written by
     * ClickTracker.track when the row was tapped) moves to the top. The column name is not part
     * of the history.
     */
    public synchronized void saveReadRecord(String fileId, String nodeName) {
        // This only moves an article that is already in the history. An article that is not there
        // is not added, and nothing is written. fileId must not be null, because equals is called
        // on it.
        List<ReadRecord> records = readRecords();
        ReadRecord found = null;
        for (Iterator<ReadRecord> it = records.iterator(); it.hasNext(); ) {
            ReadRecord record = it.next();
            // Stopping at the first match is enough because putReadRecord keeps at most one record
            // for each fileId.
            if (fileId.equals(fileIdOf(record))) {
                found = record;
                it.remove();
                break;
            }
        }
        if (found != null) {
            records.add(0, found);
            writeRecords(records);
        }
    }

    /** Puts the record at the top of the history, replacing an older one of the same article. */
    synchronized void putReadRecord(ReadRecord record) {
        String fileId = fileIdOf(record);
        List<ReadRecord> records = readRecords();
        for (Iterator<ReadRecord> it = records.iterator(); it.hasNext(); ) {
            // Every match is removed, not only the first, so duplicates collapse into the one new
            // record at the top.
            if (fileId.equals(fileIdOf(it.next()))) {
                it.remove();
            }
        }
        // For example, history [B, A] becomes [A, B] after A is put again.
        records.add(0, record);
        writeRecords(records);
    }

    /** The reading history, newest first, from "read_record_siteID_<siteId>" (a JSON array). */
    synchronized List<ReadRecord> readRecords() {
        String json = cache.getAsString(recordsKey());
        // A history that was never written gives a new, modifiable empty list that callers can add
        // to.
        if (json == null) {
            return new ArrayList<ReadRecord>();
        }
        // The TypeToken carries the element type that generics erase, so Gson builds ReadRecord
        // objects. The result is an ArrayList, which lets the history methods remove through the
        // iterator.
        return new Gson().fromJson(json, new TypeToken<ArrayList<ReadRecord>>() {
        }.getType());
    }

    private void writeRecords(List<ReadRecord> records) {
        cache.put(recordsKey(), new Gson().toJson(records));
    }

    private static String recordsKey() {
        return "read_record_siteID_" + ReaderApplication.siteId;
    }

    // The record's json is the list row, which carries the article's fileId.
    private static String fileIdOf(ReadRecord record) {
        // The fileId is read back from the stored row JSON that ClickTracker.track wrote. That
        // fileId is what matches records of the same article.
        return MapUtils.getString(MapUtils.jsonToMap(record.json), "fileId");
    }

    private void countUp(String key) {
        String count = cache.getAsString(key);
        // A missing counter starts at 1, and a stored "3" becomes "4". Stored text that is not a
        // number makes parseInt throw NumberFormatException.
        cache.put(key, String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
    }
}
