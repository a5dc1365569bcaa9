/*
 * Appends fixed query parameters to apiUrl in a set order. Since the resulting string also keys
 * the cache, changing a parameter or its order changes the key, and lists cached earlier stop
 * matching.
 */
package com.galvovex.product.newslist.model;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.memberCenter.beans.Account;

/**
 * Builds the article-list (getArticles) URL of a column. The URL is also the list's cache key
 * ("news_list_<url>_siteID_<siteId>"), so NewsUrlBuilder builds it here too.
 */
public class NewsListUrlHelper {
    /** Articles of one page. */
    public static final int PAGE_SIZE = 20;

    /**
     * Page pageIndex (from 0) of column columnId, after article lastFileId (0: from the newest).
     * A logged-in account adds its uid, which the server's insert modules are chosen for; column
     * is the list's column (its id is columnId).
     */
    public static String buildArticlesUrl(String apiUrl, int columnId, long version, int lastFileId, int pageIndex,
                                          Account account, Column column) {
        StringBuilder url = new StringBuilder(apiUrl);
        url.append("getArticles?columnId=").append(columnId);
        url.append("&version=").append(version);
        url.append("&lastFileId=").append(lastFileId);
        url.append("&count=").append(PAGE_SIZE);
        // rowNumber is the offset of the page's first row: pageIndex 2 with PAGE_SIZE 20 gives
        // count=20&rowNumber=40.
        url.append("&rowNumber=").append(pageIndex * PAGE_SIZE);
        url.append("&adv=1&siteID=").append(ReaderApplication.siteId);
        if (account != null) {
            // A reader who is not logged in gets no uid parameter at all, not an empty one.
            url.append("&uid=").append(account.getMember().getUid());
        }
        return url.toString();
    }
}
