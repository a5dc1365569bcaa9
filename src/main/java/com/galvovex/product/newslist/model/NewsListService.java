/*
 * Wraps the shared PostRequestClient for the news-list screen and adds a cache layer through
 * ListCallback. Article and recommendation lists route their caller's callback through it: it
 * stores first-page bodies under cacheKey and can replay a stored body as a success when a request
 * fails. loadModule parses the body into the InsertModuleBean it was given. request and
 * checkNextPage pass callbacks straight through, with no caching.
 */
package com.galvovex.product.newslist.model;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.home.bean.InsertModuleBean;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;

/**
 * Requests of the news-list screen. The reply of a first page (isRefresh) is kept in the cache
 * under "news_list_<url>_siteID_<siteId>", where the offline download stores lists too.
 */
public class NewsListService {
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance; the lock
     * is taken only while instance is still null.
     */
    private static volatile NewsListService instance;

    private NewsListService() {
    }

    public static NewsListService getInstance() {
        if (instance == null) {
            synchronized (NewsListService.class) {
                if (instance == null) {
                    instance = new NewsListService();
                }
            }
        }
        return instance;
    }

    /**
     * The cache key of the list at url.
     */
    private static String cacheKey(String url) {
        // Example: url U with siteId 1 gives "news_list_" + U + "_siteID_1", so the same url under
        // another site gets a separate entry.
        return "news_list_" + url + "_siteID_" + ReaderApplication.siteId;
    }

    /**
     * POSTs params to a recommendation list (recommendList / historyRecList).
     */
    public void loadRecommendList(boolean isRefresh, String url, HashMap<String, String> params, ResponseCallback<String> callback) {
        // loadMore is always true here, so a recommendation list is cached on refresh but a
        // failure is never answered from the cache.
        PostRequestClient.getInstance().post(url, params, new ListCallback(isRefresh, url, callback, true));
    }

    /**
     * GETs an article list. When loadMore is false (a first load the user did not ask for), a
     * failed request is answered from the cached copy of url, if there is one.
     */
    public void loadNewsList(boolean isRefresh, String url, ResponseCallback<String> callback, boolean loadMore) {
        PostRequestClient.getInstance().request(url, new ListCallback(isRefresh, url, callback, loadMore));
    }

    /**
     * GETs a module's items ({list: JSON text}) into bean.data, then calls onSuccess(bean); a
     * failure or a reply without list calls onFail(bean).
     */
    public void loadModule(String url, final InsertModuleBean bean, final ResponseCallback<InsertModuleBean> callback) {
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String body) {
                InsertModuleBean.Data data;
                try {
                    // Gson returns null for an empty body and throws JsonParseException for
                    // malformed JSON; both cases end in onFail(bean).
                    data = new Gson().fromJson(body, InsertModuleBean.Data.class);
                } catch (JsonParseException e) {
                    data = null;
                }
                if (data != null && data.list != null) {
                    // bean is changed only on success; after a failure it keeps its earlier data.
                    bean.data = data;
                    callback.onSuccess(bean);
                } else {
                    callback.onFail(bean);
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(bean);
            }
        });
    }

    /**
     * GETs the page after the current one, only to learn whether it has articles.
     */
    public void checkNextPage(String url, ResponseCallback<String> callback) {
        PostRequestClient.getInstance().request(url, callback);
    }

    /**
     * GETs url.
     */
    public void request(String url, ResponseCallback<String> callback) {
        PostRequestClient.getInstance().request(url, callback);
    }

    /**
     * Keeps a first page's reply in the cache; a failure may be answered from it.
     */
    private static class ListCallback implements ResponseCallback<String> {
        /**
         * isRefresh decides whether a success is written to the cache, and loadMore decides
         * whether a failure may read from it; the two flags are independent.
         */
        private final boolean isRefresh;
        private final String url;
        private final ResponseCallback<String> callback;
        private final boolean loadMore;

        ListCallback(boolean isRefresh, String url, ResponseCallback<String> callback, boolean loadMore) {
            this.isRefresh = isRefresh;
            this.url = url;
            this.callback = callback;
            this.loadMore = loadMore;
        }

        @Override
        public void onStart() {
            callback.onStart();
        }

        @Override
        public void onSuccess(String body) {
            if (isRefresh) {
                // The body is stored as received, before the caller sees it, so even a body the
                // caller cannot parse replaces the earlier copy.
                cache().put(cacheKey(url), body);
            }
            callback.onSuccess(body);
        }

        @Override
        public void onFail(String msg) {
            // A cached body is passed to onSuccess, so the caller cannot tell it from a fresh
            // reply, and the failure message is dropped.
            String cached = loadMore ? null : cache().getAsString(cacheKey(url));
            if (cached != null) {
                callback.onSuccess(cached);
            } else {
                callback.onFail(msg);
            }
        }

        private static CacheManager cache() {
            return CacheManager.getInstance(ReaderApplication.appContext);
        }
    }
}
