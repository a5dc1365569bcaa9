/*
 * Checks when ArticleDownloader keeps a cached column file and when it fetches the file again.
 * cached writes a file through ColumnFileCache and sets its modification time back by ageMillis,
 * which lets a test place the file on either side of the five-minute limit. The downloader returns
 * 1 when it keeps the file, 0 when it fetches and stores it, and -1 when it stores nothing.
 */
package com.galvovex.product.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArticleDownloaderTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final ArticleDownloader loader = new ArticleDownloader();
    private final int type = ColumnFileCache.getDefaultType();
    private final String articlesUrl = ReaderApplication.serverUrl + "getArticles?columnId=12&count=20";

    /**
     * columnForceRefresh is a static flag. It is cleared after every test so a forced refresh
     * cannot carry over into the next one.
     */
    @After
    public void clearFlag() {
        ReaderApplication.columnForceRefresh = false;
    }

    private File cached(String key, String text, long ageMillis) {
        ColumnFileCache.saveFile(context, "dir", key, text.getBytes(), type);
        File file = ColumnFileCache.getFile(context, "dir", key, type);
        file.setLastModified(System.currentTimeMillis() - ageMillis);
        return file;
    }

    @Test
    public void anArticlesPageYoungerThanFiveMinutesIsKeptUnlessForced() {
        String key = ReaderHelper.articlesCacheKey("getArticles", 12, 0, 20);
        // The file is one minute old, inside the five-minute window.
        File file = cached(key, "{\"list\":[]}", 60 * 1000);

        // The downloader returns 1 without fetching and leaves the cached text untouched.
        assertEquals(1, loader.downloadColumnValidated(context, articlesUrl, "dir", key, type, null, null, true));
        assertEquals("{\"list\":[]}", ColumnFileCache.readFile(file));

        ReaderApplication.columnForceRefresh = true;
        // Forcing fetches despite the age, returns 0 and overwrites the file with the server's
        // articles.
        assertEquals(0, loader.downloadColumnValidated(context, articlesUrl, "dir", key, type, null, null, true));
        assertTrue(ColumnFileCache.readFile(file).contains("示例城地铁三号线年内开通"));
        // The downloader clears the flag after the forced fetch, so it forces only one fetch.
        assertFalse(ReaderApplication.columnForceRefresh);
    }

    @Test
    public void staleArticlesAndOtherFilesAreFetchedAgain() {
        String key = ReaderHelper.articlesCacheKey("getArticles", 12, 0, 20);
        // At six minutes old the articles file has expired.
        File stale = cached(key, "{}", 6 * 60 * 1000);
        // The columns file is brand new, yet downloadColumn still fetches it, because the age
        // check belongs to the articles path.
        File columns = cached("getColumns_siteId_1_parentColumnId_0", "{}", 0);

        assertEquals(0, loader.downloadColumnValidated(context, articlesUrl, "dir", key, type, null, null, true));
        assertEquals(0, loader.downloadColumn(context, ReaderApplication.serverUrl + "getColumns?parentColumnId=0",
                "dir", "getColumns_siteId_1_parentColumnId_0", type));
        assertTrue(ColumnFileCache.readFile(stale).contains("\"list\""));
        assertTrue(ColumnFileCache.readFile(columns).contains("\"columns\""));
    }

    @Test
    public void aReplyThatIsNotJsonOrNoReplyIsNotCached() {
        String url = ReaderApplication.serverUrl + "getCommentCount?newsId=1001";

        // The comment count reply is not JSON, so validation rejects it. The unknown path gets no
        // reply. Both return -1 and leave no cache file.
        assertEquals(-1, loader.downloadColumnValidated(context, url, "dir", "count", type, null, null, true));
        assertEquals(-1, loader.downloadColumn(context, ReaderApplication.serverUrl + "nothing", "dir", "none", type));
        assertFalse(ColumnFileCache.hasCacheFile(context, "dir", "count", type));
        assertFalse(ColumnFileCache.hasCacheFile(context, "dir", "none", type));
    }
}
