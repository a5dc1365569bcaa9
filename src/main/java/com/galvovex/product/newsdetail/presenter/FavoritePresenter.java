/*
 * Runs each article load once on a plain thread and posts the result back through a main-looper
 * Handler, so the views given to attachView and setLoadCallback are only touched on the main
 * thread. The two view fields are shared by that handler and the network callbacks. detach nulls
 * them, and every callback checks them first. The collect calls go straight to PostRequestClient
 * and report to pageView.
 */
package com.galvovex.product.newsdetail.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.download.ArticleDownloader;
import com.galvovex.product.download.ColumnFileCache;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.newsdetail.bean.NewsDetailResponse;
import com.galvovex.product.newsdetail.callback.LoadCallback;
import com.galvovex.product.newsdetail.callback.PageCallback;
import com.galvovex.product.util.LogUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Loads an article for the detail screens and keeps its collect state.
 * <p>
 * loadData fetches the article JSON (getArticleContent) into the article cache, or with isOffline
 * takes the cached copy only, writes it as articleJson.js beside the template pages (which read
 * the variable articleJson) and hands the parsed NewsDetailResponse to the LoadCallback. The
 * collect calls report to the PageCallback: checkCollected through onCollectCheckStart and then
 * showCollected(collected), toggleCollect through onCollectResult with the reply ("true" when it
 * counted).
 */
public class FavoritePresenter {
    private static final String TAG = "FavoritePresenter";
    /** Folder of the article cache, under the app's files. */
    private static final String CACHE_DIR = "article";
    /** The file beside the template pages that holds "var articleJson = {...};". */
    private static final String TEMPLATE_DATA_FILE = "articleJson.js";

    protected int columnId;
    protected int newsId;
    /**
     * isPdf adds "&isPdf=1" to the request. isOffline skips the download, so only an existing
     * cache file can be shown.
     */
    private boolean isPdf;
    private boolean isOffline;

    private PageCallback pageView;
    private LoadCallback loadView;
    /**
     * Bound to the main looper so that deliver can reach the views from the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FavoritePresenter(int columnId, int newsId, boolean isPdf, boolean isOffline) {
        this.columnId = columnId;
        this.newsId = newsId;
        this.isPdf = isPdf;
        this.isOffline = isOffline;
    }

    public void attachView(PageCallback pageView) {
        this.pageView = pageView;
    }

    public void setLoadCallback(LoadCallback loadView) {
        this.loadView = loadView;
    }

    /** Drops the views; replies that arrive later are ignored. */
    public void detach() {
        pageView = null;
        loadView = null;
    }

    /**
     * Loads the article on a worker thread and reports onDataLoaded, or setRefreshing(false) and onFailure(true, error) when no copy could be had.
     */
    public void loadData() {
        final Context context = ReaderApplication.appContext;
        // e.g. with serverUrl ending in "/", newsId 12, columnId 3 and isPdf true, the path is
        // "getArticleContent?fileId=12&columnId=3&isPdf=1".
        final String url = ReaderApplication.serverUrl + "getArticleContent?fileId=" + newsId + "&columnId=" + columnId
                + (isPdf ? "&isPdf=1" : "");
        // One file per article, e.g. "article_12.json". Online and offline loads share it, so an
        // offline load finds what an earlier online load stored.
        final String cacheFile = "article_" + newsId + ".json";
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArticleDownloader downloader = new ArticleDownloader();
                if (!isOffline) {
                    // The download's outcome is not checked. The cache read that follows decides
                    // success, so a failed download still shows an older cached copy if one
                    // exists.
                    downloader.downloadColumn(context, url, CACHE_DIR, cacheFile, ColumnFileCache.getDefaultType());
                }
                NewsDetailResponse response = null;
                Exception error = null;
                File file = ColumnFileCache.getCacheFile(context, CACHE_DIR, cacheFile, ColumnFileCache.getDefaultType());
                try {
                    // A missing file gives null json and leaves response null.
                    String json = file == null ? null : ColumnFileCache.readFile(file);
                    if (json != null) {
                        // The template data is written before parsing, so the template pages get
                        // the new JSON even if Gson then throws.
                        downloader.saveArticleTemplate(json, context, TEMPLATE_DATA_FILE, null, CACHE_DIR);
                        response = NewsDetailResponse.objectFromData(json);
                    }
                } catch (Exception e) {
                    error = e;
                }
                // When nothing threw but no response was built, a default error is made, e.g. "no
                // article 12". deliver only uses the error when response is null.
                deliver(response, error != null ? error : new Exception("no article " + newsId));
            }
        }).start();
    }

    private void deliver(final NewsDetailResponse response, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread after any detach(), so a load that finishes after
                // the screen has gone is dropped.
                if (loadView == null) {
                    return;
                }
                if (response != null) {
                    loadView.onDataLoaded(response);
                } else {
                    LogUtil.logWarn(TAG, "loadData: " + error);
                    // The refresh indicator is stopped before the failure is reported. The first
                    // onFailure argument is always true here.
                    loadView.setRefreshing(false);
                    loadView.onFailure(true, error);
                }
            }
        });
    }

    /**
     * Asks whether user uid has collected the article (isCollect); sourceType tells its kind.
     */
    public void checkCollected(String baseUrl, String uid, int newsId, int siteId, String sourceType) {
        // The parameters are concatenated unencoded, e.g. uid "0", newsId 12, siteId 7 and
        // sourceType "1" give "isCollect?uid=0&newsId=12&siteId=7&sourceType=1".
        String url = baseUrl + "isCollect?uid=" + uid + "&newsId=" + newsId + "&siteId=" + siteId
                + "&sourceType=" + sourceType;
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                if (pageView != null) {
                    pageView.onCollectCheckStart();
                }
            }

            @Override
            public void onSuccess(String body) {
                if (pageView != null) {
                    // Only the exact body "true" counts as collected. Any other reply, including
                    // "True" or a JSON object, shows as not collected.
                    pageView.showCollected("true".equals(body));
                }
            }

            @Override
            public void onFail(String error) {
                if (pageView != null) {
                    // A failed request is shown as not collected rather than as an error.
                    pageView.showCollected(false);
                }
            }
        });
    }

    /**
     * Collects the article for user uid when collectState is 0 (not collected), else removes it
     * from the collection.
     */
    public void toggleCollect(String baseUrl, String uid, int siteId, String sourceType, int newsId, int collectState) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("siteId", String.valueOf(siteId));
        params.put("sourceType", sourceType);
        params.put("newsId", String.valueOf(newsId));
        // state is the state to reach: collectState 1 sends "0", and any other value, including 0,
        // sends "1".
        params.put("state", collectState == 1 ? "0" : "1");
        PostRequestClient.getInstance().post(baseUrl + "collect", params, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                if (pageView != null) {
                    pageView.onCollectResult(body);
                }
            }

            @Override
            public void onFail(String error) {
                if (pageView != null) {
                    // The failure message reaches the view through the same method as a reply
                    // body.
                    pageView.onCollectResult(error);
                }
            }
        });
    }
}
