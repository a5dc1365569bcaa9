/*
 * Downloads columns one after another. start resets the count and the views, and downloadNext
 * requests column number index. Each successful reply increases index, updates the bar and text,
 * and requests the next column, so only one request is on its way at a time. When index reaches
 * the column count, the callback hears onSuccess. cancel only sets a flag that the reply handlers
 * check, so a request already sent still completes but its reply is ignored.
 */
package com.galvovex.product.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.net.url.NewsUrlBuilder;
import com.galvovex.product.newslist.model.NewsListService;
import com.galvovex.product.view.updateversionprogress.NumberProgressBar;

import java.util.ArrayList;

/**
 * Offline download of columns: fetches the first page of each column's article list, one column
 * after another, and keeps it under the list's cache key (news_list_<url>_siteID_<siteId>, the
 * key the list screens and OfflineDownloadFragment read), showing the progress as it goes. The
 * callback hears onSuccess (with the number of columns) once every column is stored, onFail when
 * one fails; after cancel() it hears nothing more.
 */
public class ColumnDownloader {
    private NumberProgressBar progressBar;
    private TextView progressView;
    private TextView columnNumView;
    private TextView toastView;
    /**
     * Its size is read at start and at every step, so it sets both the bar's maximum and where the
     * chain ends.
     */
    private ArrayList<Column> columns;
    private ResponseCallback callback;
    /** Columns stored so far; the next one to fetch. */
    private int index;
    private boolean cancelled;

    public ColumnDownloader(Context context, NumberProgressBar progressBar, TextView progressView, TextView columnNumView,
                            TextView toastView, ArrayList<Column> columns, ResponseCallback callback) {
        this.progressBar = progressBar;
        this.progressView = progressView;
        this.columnNumView = columnNumView;
        this.toastView = toastView;
        this.columns = columns;
        this.callback = callback;
    }

    public void start() {
        // Both are reset so the same downloader can run again after a cancel or a failure. It
        // starts again from the first column.
        cancelled = false;
        index = 0;
        // the count of an earlier download no longer holds
        toastView.setVisibility(View.GONE);
        // With the maximum equal to the column count, the bar's progress is the number of columns
        // stored, for example 3 of 8.
        progressBar.setMax(columns.size());
        columnNumView.setText("共" + columns.size() + "个栏目");
        showProgress();
        callback.onStart();
        downloadNext();
    }

    public void cancel() {
        cancelled = true;
    }

    private void downloadNext() {
        // With an empty column list, onSuccess(0) follows onStart at once and nothing is fetched.
        if (index >= columns.size()) {
            callback.onSuccess(columns.size());
            return;
        }
        String url = NewsUrlBuilder.getNewsListUrl(ReaderApplication.getInstance().apiUrl,
                columns.get(index).getColumnId(), 0L, 0, 0);
        // a first page (isRefresh): the service stores the reply under the list's cache key
        NewsListService.getInstance().loadNewsList(true, url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                // After cancel, the reply changes nothing: index stays, the views stay and no
                // further column is requested.
                if (cancelled) {
                    return;
                }
                index++;
                showProgress();
                downloadNext();
            }

            @Override
            public void onFail(String msg) {
                // A failure ends the chain. index stays at the failed column, the columns after it
                // are not fetched, and onSuccess is not called.
                if (!cancelled) {
                    callback.onFail(msg);
                }
            }
        }, true);
    }

    private void showProgress() {
        progressBar.setProgress(index);
        // The text and the bar both show index, the number of columns stored so far.
        progressView.setText("已下载 " + index + "/" + columns.size());
    }
}
