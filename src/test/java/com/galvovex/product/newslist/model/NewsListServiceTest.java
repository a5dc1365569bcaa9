/*
 * Loads the first page of column 12 through NewsListService and checks two things: that the body
 * reaches the callback, and that the same body is stored in CacheManager. The cache key is built
 * from NewsUrlBuilder's list URL and siteId, the key the test name ties to offline downloads.
 */
package com.galvovex.product.newslist.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvovex.product.Await;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.net.url.NewsUrlBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsListServiceTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void firstPageIsCachedUnderTheOfflineDownloadsKey() {
        ReaderApplication app = ReaderApplication.getInstance();
        final String[] reply = new String[1];
        // Column 12, zero paging values and the current account give the first page's request URL.
        String url = NewsListUrlHelper.buildArticlesUrl(app.apiUrl, 12, 0L, 0, 0, app.getAccount(), null);
        NewsListService.getInstance().loadNewsList(true, url, new ResponseCallback<String>() {
            public void onStart() {
            }

            // The body is written from the callback; the wait below polls it until it is set.
            public void onSuccess(String body) {
                reply[0] = body;
            }

            public void onFail(String msg) {
            }
        }, false);
        Await.until(() -> reply[0] != null);

        // Article 1001 must be in the reply, which shows the server's first page came back.
        assertTrue(reply[0].contains("\"fileId\":1001"));
        // The key is built from NewsUrlBuilder.getNewsListUrl with the same column and paging
        // values, not from the request URL passed to loadNewsList, and ends with siteId.
        String offlineKey = "news_list_" + NewsUrlBuilder.getNewsListUrl(app.apiUrl, 12, 0L, 0, 0) + "_siteID_" + ReaderApplication.siteId;
        assertEquals(reply[0], CacheManager.getInstance(app).getAsString(offlineKey));
    }
}
