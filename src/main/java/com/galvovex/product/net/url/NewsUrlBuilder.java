/*
 * Builds an article-list page URL from the API base, column, version, last file id and page index.
 * It fills in the signed-in account from the application, so callers need not pass one.
 */
package com.galvovex.product.net.url;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.newslist.model.NewsListUrlHelper;

/**
 * Article-list URLs for callers without an account or column at hand (offline download).
 */
public class NewsUrlBuilder {

    /**
     * The same URL as NewsListUrlHelper.buildArticlesUrl for the current account, so a list
     * downloaded here and one loaded by the list screen share their cache key.
     */
    public static String getNewsListUrl(String apiUrl, int columnId, long version, int lastFileId, int pageIndex) {
        return NewsListUrlHelper.buildArticlesUrl(apiUrl, columnId, version, lastFileId, pageIndex,
                ReaderApplication.getInstance().getAccount(), null);
    }
}
