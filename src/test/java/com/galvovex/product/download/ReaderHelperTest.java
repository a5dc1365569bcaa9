/*
 * Checks ReaderHelper's round trip for columns and articles. A fetch stores the server's reply as
 * a ColumnFileCache file under a key that columnsCacheKey or articlesCacheKey builds, and a load
 * reads that file back and parses it. Fetching columns also stores their version in the
 * newscolumnattlib table. A cached column file without a version field, or a key that differs in
 * count, makes a load come back empty. syncColumns rebuilds the chosen list from the cache.
 */
package com.galvovex.product.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.provider.ReaderDbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ReaderHelperTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fetchedColumnsAreReadBackFromTheCacheAndTheirVersionStored() {
        // The key is the method name followed by each parameter's name and value, joined by
        // underscores.
        assertEquals("getColumns_siteId_1_parentColumnId_0", ReaderHelper.columnsCacheKey("getColumns", 1, 0));
        // 0 means the fetch succeeded and its file was written.
        assertEquals(0, ReaderHelper.fetchColumns(context, ReaderApplication.serverUrl, 1, 0, 0));

        ArrayList<Column> columns = ReaderHelper.loadColumnsFromCache(context, 1, 0);

        // The loaded columns match the store's top-level columns, those with parentColumnId 0, in
        // number.
        assertEquals(server.store().records("columns").stream().filter(c -> c.get("parentColumnId").getAsInt() == 0).count(),
                columns.size());
        assertEquals(1, columns.get(0).getColumnId());
        assertEquals("新闻", columns.get(0).getColumnName());
        assertEquals("新闻首页", columns.get(0).getDescription());
        // The version is stored for site 1 and type 0. The columns fetched above carry version 1.
        Cursor row = new ReaderDbHelper(context).getReadableDatabase().query("newscolumnattlib",
                new String[]{"NEWS_COLUMN_ATT_VERSION"}, "NEWS_SITEID = ? AND NEWS_COLUMN_ATT_TYPE = ?",
                new String[]{"1", "0"}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getLong(0));
        row.close();
    }

    @Test
    public void aColumnFileWithoutVersionGivesNoColumns() {
        ColumnFileCache.saveFile(context, "FounderReader/0", ReaderHelper.columnsCacheKey("getColumns", 1, 0),
                "{\"columns\":[{\"columnId\":1,\"columnName\":\"a\",\"topCount\":0}]}".getBytes(), ColumnFileCache.getDefaultType());

        // The file lists a column but has no version field, so the load returns nothing.
        assertTrue(ReaderHelper.loadColumnsFromCache(context, 1, 0).isEmpty());
    }

    @Test
    public void syncKeepsHiddenColumnsOutOfTheChosenListOnEveryRefresh() {
        ColumnFileCache.saveFile(context, "FounderReader/0", ReaderHelper.columnsCacheKey("getColumns", 1, 0),
                ("{\"version\":1,\"columns\":[{\"columnId\":1,\"columnName\":\"a\",\"topCount\":0},"
                        + "{\"columnId\":2,\"columnName\":\"b\",\"topCount\":0,\"noShowcolumn\":true}]}").getBytes(),
                ColumnFileCache.getDefaultType());

        // The test syncs twice because a hidden column must stay out of the chosen list on a later
        // refresh too, not only on the first.
        for (int refresh = 0; refresh < 2; refresh++) {
            ArrayList<Column> chosen = ReaderHelper.syncColumns(context, 1, 0);
            assertEquals(1, chosen.size());
            assertEquals(1, chosen.get(0).getColumnId());
        }
    }

    @Test
    public void fetchedArticlesAreParsedFromTheCacheUnderTheSiteKey() {
        // the site id follows count with no separator
        assertEquals("getArticles_columnId_12_lastFileId_0_count_201", ReaderHelper.articlesCacheKey("getArticles", 12, 0, 20));
        // This fetches column 12 with lastFileId 0 and count 20. It writes the file under the key
        // shown above.
        assertEquals(0, ReaderHelper.fetchArticles(context, ReaderApplication.serverUrl, 12, 0, 0, 0, 20, 0));

        HashMap<String, Object> page = ReaderHelper.loadArticlesFromCache(context, 12, 0, 20, ColumnFileCache.getDefaultType(), 0);
        ArrayList<HashMap<String, String>> articles = ReaderHelper.parseArticles(page);

        // version comes back as the string 0, while hasMore is a Boolean.
        assertEquals("0", page.get("version"));
        assertEquals(false, page.get("hasMore"));
        assertEquals(8, articles.size());
        assertEquals("1001", articles.get(0).get("fileId"));
        assertEquals("示例城地铁三号线年内开通", articles.get(0).get("title"));
        // Count 10 builds a different key, getArticles_columnId_12_lastFileId_0_count_101. No file
        // exists under it, so the load is empty.
        assertTrue(ReaderHelper.loadArticlesFromCache(context, 12, 0, 10, ColumnFileCache.getDefaultType(), 0).isEmpty());
    }
}
