/*
 * Searches articles by keyword on the server's searchArticles endpoint and shows the results in a
 * news list that loads more pages as it is scrolled. search resets the list, increments
 * searchSerial and asks for the first page. When the list reaches its bottom, loadPage asks for
 * the next page, using the number of rows already held as its start. Each reply is checked against
 * the serial it was sent under and then appended to articles, the list the adapter shows. showPage
 * then sets the spinner, the empty view and the footer from articles and hasMore, and clears the
 * loading flag that keeps page requests from overlapping.
 */
package com.galvovex.product.search.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.home.ui.adapter.NewsListAdapter;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.FooterView;
import com.galvovex.product.widget.ListViewOfNews;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The articles that hold a keyword (searchArticles), in the app's news list rows, a page at a
 * time as the list reaches its end. Extra keyWordsStr (an article's tag) fills the box and
 * searches at once; without it (the search column, extra columnId "0") the reader types one.
 */
public class SearchNewsActivity extends BaseActivity {
    /**
     * Sent as count in every request. Because start is the number of rows held, a full first page
     * of 20 makes the second request start=20&count=20.
     */
    private static final int PAGE_SIZE = 20;

    @Bind(R.id.search_news_input)
    EditText inputView;
    @Bind(R.id.search_news_list)
    ListViewOfNews listView;
    @Bind(R.id.search_news_empty)
    TextView emptyView;
    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar progressBar;

    private String keyword;
    /**
     * The adapter shows this list directly. search clears it and each successful reply appends to
     * it, so a notifyDataSetChanged is needed after every change.
     */
    private final ArrayList<HashMap<String, String>> articles = new ArrayList<>();
    private NewsListAdapter adapter;
    private FooterView footerView;
    /**
     * Taken from the reply's hasMore and set false when the reply cannot be read. It is false
     * until the first reply arrives, which stops onLoadMore from firing before any results exist.
     * It also picks the footer text.
     */
    private boolean hasMore;
    /**
     * Set from the start of a request until showPage. onLoadMore checks it, so reaching the bottom
     * twice while a page is on its way sends only one request.
     */
    private boolean loading;
    /** Counts the searches, so that replies to an earlier keyword are dropped. */
    private int searchSerial;

    @Override
    protected int getLayoutId() {
        return R.layout.search_news_activity;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.search_news_title);
    }

    @Override
    protected void initExtras(Bundle extras) {
        keyword = extras.getString("keyWordsStr");
    }

    @Override
    protected void initViews() {
        footerView = new FooterView(this);
        footerView.setVisibility(View.GONE);
        // The footer stays hidden until showPage has something to say about more results.
        listView.addFooterView(footerView);
        adapter = new NewsListAdapter(this, articles, 0, getString(R.string.search_news_title), 0, null);
        listView.setAdapter(adapter);
        listView.setOnGetBottomListener(new ListViewOfNews.OnGetBottomListener() {
            @Override
            public void onLoadMore() {
                if (hasMore && !loading) {
                    // The next start equals the rows already shown: after 20 rows it is 20, after
                    // 40 it is 40.
                    loadPage(articles.size());
                }
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimming makes input of only spaces reach the empty-text check in search,
                    // which shows a hint instead of searching.
                    search(inputView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // Without the keyWordsStr extra nothing loads; the screen waits for the reader to type and
        // search.
        if (keyword != null && keyword.length() > 0) {
            inputView.setText(keyword);
            search(keyword);
        }
    }

    @OnClick(R.id.search_news_button)
    public void onSearchClick(View view) {
        search(inputView.getText().toString().trim());
    }

    private void search(String text) {
        // On empty text only the hint is shown; the earlier keyword and results stay as they were.
        if (text.length() == 0) {
            ToastUtils.show(context, getString(R.string.search_news_hint));
            return;
        }
        keyword = text;
        // Incrementing before the first page is requested makes every reply still on its way for
        // an older keyword fail the serial check in onSuccess and onFail.
        searchSerial++;
        articles.clear();
        // Notifying at once makes the old rows disappear while the first page loads, instead of
        // staying until the reply arrives.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadPage(0);
    }

    /** Loads the page of results that starts at start (0: the first page). */
    private void loadPage(final int start) {
        // The serial this request belongs to, compared with searchSerial when the reply comes
        // back.
        final int serial = searchSerial;
        String url;
        try {
            // The keyword is URL-encoded as UTF-8 so that spaces, '&' and Chinese text reach the
            // server as one parameter. UTF-8 is always available in Java, so the catch only
            // converts the checked exception.
            url = application.apiUrl + "searchArticles?siteID=" + ReaderApplication.siteId + "&keyword="
                    + URLEncoder.encode(keyword, "UTF-8") + "&start=" + start + "&count=" + PAGE_SIZE;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        loading = true;
        // The first page is shown by the full-screen progress bar that search turns on; later
        // pages show the spinner in the footer under the rows already listed.
        if (start > 0) {
            footerView.setVisibility(View.VISIBLE);
            footerView.setProgressVisibility(View.VISIBLE);
            footerView.setTextView(getString(R.string.newslist_more_loading_text));
        }
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                // A reply to an earlier search is dropped whole: no rows, no hasMore, no view
                // changes.
                if (serial != searchSerial) {
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(body);
                    // If the body is not JSON or has no "list" array, nothing is added and hasMore
                    // becomes false, so paging stops for this keyword.
                    articles.addAll(ReaderHelper.parseJsonList(reply.getJSONArray("list").toString()));
                    hasMore = reply.optBoolean("hasMore");
                } catch (Exception e) {
                    hasMore = false;
                }
                showPage();
            }

            @Override
            public void onFail(String error) {
                // A failure leaves hasMore unchanged. If more pages were expected, reaching the
                // bottom again retries the same start.
                if (serial != searchSerial) {
                    return;
                }
                ToastUtils.show(context, getString(R.string.loading_error));
                showPage();
            }
        });
    }

    private void showPage() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // The empty view shows only when the search found nothing at all. In that case the footer
        // is hidden, so the "no more" text does not appear under an empty list.
        emptyView.setVisibility(articles.isEmpty() ? View.VISIBLE : View.GONE);
        footerView.setProgressVisibility(View.GONE);
        footerView.setVisibility(articles.isEmpty() ? View.GONE : View.VISIBLE);
        footerView.setTextView(getString(hasMore ? R.string.newslist_more_text : R.string.search_news_no_more));
    }
}
