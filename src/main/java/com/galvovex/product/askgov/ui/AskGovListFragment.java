/*
 * Pages through ask-government questions into a list shared with AskGovListAdapter. The first
 * visible moment and each refresh load page 0, which replaces the list; load more asks for page +
 * 1, which is appended. Each successful reply sets hasMore and page, notifies the adapter and ends
 * the loading state. A failure also ends the loading state and shows an error, but leaves the
 * list, page and hasMore as they were, so the same page is asked for again next time. The ask
 * button opens AskGovSubmitActivity for this column.
 */
package com.galvovex.product.askgov.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.askgov.bean.AskGovBean;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.govask.adapter.AskGovListAdapter;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.widget.ListViewOfNews;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The ask-government column (问政): the questions readers sent, newest first, 20 a page
 * ({serverUrl}getQaList?kind=askgov), and the button that opens the question form. Arguments:
 * column, isShowTitleBar (the bar with the column's name).
 */
public class AskGovListFragment extends NewsListBaseFragment implements NewsListBaseFragment.ColumnDataListener {

    @Bind(R.id.askgov_title_bar)
    View titleBar;
    @Bind(R.id.askgov_title)
    TextView titleView;
    @Bind(R.id.askgov_list)
    ListViewOfNews questionList;
    @Bind(R.id.askgov_empty)
    TextView emptyView;
    @Bind(R.id.askgov_progress)
    MaterialProgressBar progressBar;

    private Column column;
    private boolean showTitleBar;
    /**
     * Owned here and shared with the adapter, which reads it on notifyDataSetChanged; it is only
     * changed in place, never replaced.
     */
    private final ArrayList<AskGovBean> questions = new ArrayList<>();
    private AskGovListAdapter adapter;
    /** The page (from 0) loaded last. */
    private int page;
    /**
     * Written from each successful reply's hasMore flag; a failed load keeps the previous value,
     * which loadEnded passes on.
     */
    private boolean hasMore;

    @Override
    protected int getLayoutId() {
        return R.layout.askgov_list_fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        // A column must be passed: initViewsAndEvents reads its name and the adapter and the ask
        // form both receive it.
        column = (Column) arguments.getSerializable("column");
        showTitleBar = arguments.getBoolean("isShowTitleBar");
    }

    @Override
    protected void initViewsAndEvents() {
        titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        titleView.setText(column.getColumnName());
        adapter = new AskGovListAdapter(activity, questions, column);
        questionList.setAdapter(adapter);
        // This fragment is passed as the ColumnDataListener whose onRefresh and onLoadMore below
        // reload or extend the list.
        initListView(questionList, this);
    }

    @Override
    protected void onFirstUserVisible() {
        // Only the first load shows the spinner; loadEnded hides it after every load, whether it
        // succeeded or failed.
        progressBar.setVisibility(View.VISIBLE);
        loadPage(0);
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    public void onLoadMore() {
        // After pages 0 and 1 have loaded, this asks for page 2; because page advances only on
        // success, a failed load more asks for the same page again.
        loadPage(page + 1);
    }

    /** Opens the question form for this column. */
    @OnClick(R.id.askgov_ask)
    public void onAskClick(View view) {
        Intent intent = new Intent(context, AskGovSubmitActivity.class);
        intent.putExtra("column", column);
        startActivity(intent);
    }

    private void loadPage(final int pageIndex) {
        // For site 1 and page 2 this is serverUrl + "getQaList?siteID=1&page=2&kind=askgov";
        // serverUrl already ends with "/".
        String url = ReaderApplication.serverUrl + "getQaList?siteID=" + ReaderApplication.siteId
                + "&page=" + pageIndex + "&kind=askgov";
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                AskGovBean.AskGovResponse reply;
                try {
                    // The body is parsed twice: as a JSONObject for hasMore (false when the key is
                    // absent), then into the list reply. A body that is not a JSON object throws
                    // here and is handled as a failure.
                    hasMore = new JSONObject(body).optBoolean("hasMore");
                    reply = JsonUtil.fromJson(body, AskGovBean.AskGovResponse.class);
                } catch (JSONException e) {
                    onFail(null);
                    return;
                }
                // Page 0 (the first load or a refresh) replaces the questions; later pages are
                // appended.
                if (pageIndex == 0) {
                    questions.clear();
                }
                questions.addAll(reply.list);
                page = pageIndex;
                adapter.notifyDataSetChanged();
                loadEnded();
                // The empty text appears only after a successful load that left no questions; a
                // failure does not change it.
                emptyView.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(String msg) {
                loadEnded();
                // On failure the questions already shown stay in place.
                showError(getString(R.string.loading_error));
            }
        });
    }

    /**
     * Shared end of both outcomes: hides the first-load spinner, ends the list's refresh state and
     * passes the latest hasMore to the base.
     */
    private void loadEnded() {
        progressBar.setVisibility(View.GONE);
        questionList.onRefreshComplete();
        setHasMore(hasMore);
    }
}
