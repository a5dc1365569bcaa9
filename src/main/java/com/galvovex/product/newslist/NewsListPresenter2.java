/*
 * Keeps one paging cursor, lastFileId, across calls. Each successful page moves it to the last
 * row's fileId, and the next loadNewsList builds its URL from it through NewsListUrlHelper and
 * sends it through NewsListService. Page 0 resets the cursor and is also flagged as a refresh, so
 * its reply is cached and a failed request can be answered from that cache; later pages do
 * neither.
 */
package com.galvovex.product.newslist;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.newslist.model.NewsListService;
import com.galvovex.product.newslist.model.NewsListUrlHelper;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.view2.MapListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through one column's articles (getArticles) for a MapListView: each page goes to
 * showMapList, then setRefreshState(hasMore, index of the next page). The page after the first
 * starts after the last article of the page before.
 */
public class NewsListPresenter2 {
    private static final String TAG = "NewsListPresenter2";

    private MapListView view;
    /** fileId of the last article loaded: the cursor of the next page. */
    private int lastFileId;

    public NewsListPresenter2(MapListView view) {
        this.view = view;
    }

    /**
     * Loads page pageIndex (0: the first page again) of column columnId. loadedCount is the number
     * of rows shown already; the next page is found by the last row's fileId instead.
     */
    public void loadNewsList(int columnId, final int pageIndex, int loadedCount) {
        ReaderApplication app = ReaderApplication.getInstance();
        // Resetting here makes a reload start from the newest article even after several pages
        // were read.
        if (pageIndex == 0) {
            lastFileId = 0;
        }
        // version is always 0 and no column is passed. Example: after a first page whose last row
        // has fileId 5031, pageIndex 1 builds a URL with lastFileId=5031 and rowNumber=20.
        String url = NewsListUrlHelper.buildArticlesUrl(app.apiUrl, columnId, 0L, lastFileId, pageIndex, app.getAccount(), null);
        LogUtil.logInfo(TAG, TAG + "-loadNewsList-" + url + " loaded:" + loadedCount);
        // isRefresh (first argument) and loadMore (last argument) are always opposites here: page
        // 0 writes the cache and may read it on failure, while later pages do neither.
        NewsListService.getInstance().loadNewsList(pageIndex == 0, url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                if (view != null) {
                    view.showLoading();
                }
            }

            @Override
            public void onSuccess(String s) {
                if (view == null) {
                    return;
                }
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                boolean hasMore = false;
                try {
                    JSONObject reply = new JSONObject(s);
                    // optString returns "" when "list" is absent, and isBlank then skips parsing,
                    // leaving the list empty.
                    String listJson = reply.optString("list");
                    if (!StringUtils.isBlank(listJson)) {
                        list = ReaderHelper.parseJsonList(listJson);
                    }
                    hasMore = reply.optBoolean("hasMore");
                } catch (Exception e) {
                    LogUtil.logError(TAG, "bad list reply: " + e);
                }
                if (list.size() > 0) {
                    // The cursor moves only when rows arrived, so an empty page leaves it
                    // unchanged. Each row must carry a numeric "fileId".
                    lastFileId = Integer.parseInt(list.get(list.size() - 1).get("fileId"));
                }
                view.hideLoading();
                view.showMapList(list);
                // pageIndex + 1 tells the view which page to request next, e.g. 1 after the first
                // page.
                view.setRefreshState(hasMore, pageIndex + 1);
            }

            @Override
            public void onFail(String msg) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.showError(msg);
            }
        }, pageIndex > 0);
    }

    /** Replies that arrive after this no longer reach the view. */
    public void detachView() {
        view = null;
    }
}
