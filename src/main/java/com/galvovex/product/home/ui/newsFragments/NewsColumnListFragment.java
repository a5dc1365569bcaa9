/*
 * Sits between NewsListPresenter and ColumnListAdapter. The presenter reports through the
 * MapPageView, LiveNoticeView and TextColumnView methods, and the fragment turns each report into
 * rows in dataList, which the adapter reads. Articles are kept apart from dataList, so the modules
 * can be laid among them again at their positions whenever either changes. The presenter is built
 * in initViewsAndEvents and started only in onFirstUserVisible, so it has its views before its
 * first report.
 */
package com.galvovex.product.home.ui.newsFragments;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.bean.InsertModuleBean;
import com.galvovex.product.home.bean.LiveNotivceModel;
import com.galvovex.product.home.ui.adapter.ColumnListAdapter;
import com.galvovex.product.newslist.NewsListPresenter;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.view2.LiveNoticeView;
import com.galvovex.product.view2.MapPageView;
import com.galvovex.product.view2.TextColumnView;
import com.galvovex.product.widget.ListViewOfNews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * A column's article list (arguments "column", and "showTitleBar" when the column has a screen of
 * its own). NewsListPresenter loads it page by page: a pull reloads the first page, reaching the
 * bottom loads the next one while the server has more. The rows come from ColumnListAdapter: the
 * header carousel of the column's top articles, the inserted modules at their positions, the
 * sub-columns of styles 205/227 and the coming live events of style 225 above the articles.
 */
public class NewsColumnListFragment extends NewsListBaseFragment
        implements MapPageView, LiveNoticeView, TextColumnView, NewsListBaseFragment.ColumnDataListener {

    @Bind(R.id.newslist_fragment)
    ListViewOfNews newsListFragment;
    @Bind(R.id.pro_newslist)
    MaterialProgressBar progressBar;
    @Bind(R.id.title_bar_layout)
    View titleBar;
    @Bind(R.id.title_bar_back)
    View backButton;
    @Bind(R.id.tv_home_title)
    TextView titleView;

    /**
     * Made by createAdapter once the views exist; the live-notice and sub-column reports cast it
     * to ColumnListAdapter.
     */
    BaseAdapter adapter;
    /** The rows the adapter shows: the articles with the modules' rows among them. */
    ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    Column currentColumn;

    private NewsListPresenter presenter;
    private boolean showTitleBar;
    /** The articles of the pages loaded, without module rows. */
    private final ArrayList<HashMap<String, String>> articles = new ArrayList<HashMap<String, String>>();
    /**
     * The modules the presenter last gave, or null when the list was last replaced without
     * modules.
     */
    private List<InsertModuleBean> modules;
    /** fileId of the last article loaded: the next page starts after it. */
    private int lastDocId;

    @Override
    protected void parseArguments(Bundle arguments) {
        currentColumn = (Column) arguments.getSerializable("column");
        // Defaults to false, which hides the title bar.
        showTitleBar = arguments.getBoolean("showTitleBar", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_column_list;
    }

    @Override
    protected void initViewsAndEvents() {
        if (showTitleBar) {
            titleView.setText(currentColumn.getColumnName());
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes the whole host activity, because the column has its own screen.
                    activity.finish();
                }
            });
        } else {
            titleBar.setVisibility(View.GONE);
        }
        adapter = createAdapter();
        newsListFragment.setAdapter(adapter);
        newsListFragment.setDateByColumnId(currentColumn.getColumnId());
        initListView(newsListFragment, this);

        // The presenter reports the articles to this fragment, and the live notices and
        // sub-columns through the views set just after.
        presenter = new NewsListPresenter(context, this, currentColumn, 0, application);
        presenter.setListView(this);
        presenter.setLiveView(this);
    }

    /** The adapter of the rows; a column that lists its rows otherwise gives its own. */
    BaseAdapter createAdapter() {
        return new ColumnListAdapter(activity, dataList, currentColumn, this);
    }

    @Override
    protected void onFirstUserVisible() {
        // The articles are requested first, then the top parts of styles that have them.
        presenter.start();
        loadTopParts();
    }

    /** The parts above the articles that some styles have: sub-columns, live notices. */
    private void loadTopParts() {
        int style = currentColumn.getColumnStyleIndex();
        // Styles 205 and 227 load sub-columns, 225 loads live notices, and every other style loads
        // neither.
        if (style == 205 || style == 227) {
            presenter.loadSubColumns();
        } else if (style == 225) {
            presenter.loadLiveNotice(application.apiUrl, ReaderApplication.siteId + "");
        }
    }

    /** Reloads the list from its first page (the "read up to here" mark). */
    public void refresh() {
        // Unlike onRefresh, it leaves the top parts as they are.
        presenter.refreshNews();
    }

    // ---- ColumnDataListener ----

    @Override
    public void onRefresh() {
        presenter.refreshNews();
        // A pull reloads the top parts as well as the first page.
        loadTopParts();
    }

    @Override
    public void onLoadMore() {
        // lastDocId is 0 until the presenter reports one.
        presenter.loadMore(lastDocId);
    }

    // ---- MapPageView ----

    @Override
    public void showRefreshing() {
        // A refresh scrolls back to the top.
        newsListFragment.setSelection(0);
    }

    @Override
    public void showLoading(boolean isReload, boolean isLoadMore) {
        // Only a first load of an empty list shows the spinner; a pull has the list's header.
        if (isReload && dataList.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar == null) {
            return;  // the page's view was destroyed before its load ended
        }
        progressBar.setVisibility(View.GONE);
        newsListFragment.onRefreshComplete();
    }

    @Override
    public void showError(String errString) {
        // The toast always shows the generic loading_error text, whatever errString says.
        hideLoading();
        ToastUtils.show(context, getString(R.string.loading_error));
    }

    @Override
    public void setHasMore(boolean hasMore) {
        super.setHasMore(hasMore);
    }

    @Override
    public void setLastDocId(int lastDocId) {
        this.lastDocId = lastDocId;
    }

    @Override
    public void setPageIndex(int totalCount) {
        // NewsListPresenter keeps the page index itself.
    }

    @Override
    public void showMaps(ArrayList<HashMap<String, String>> list) {
        // A plain page replaces the articles and drops the modules, so no module row stays from
        // before.
        articles.clear();
        articles.addAll(list);
        modules = null;
        showRows();
    }

    @Override
    public void appendMaps(ArrayList<HashMap<String, String>> list) {
        // A later page goes at the end of both lists without a rebuild, so the module rows keep
        // their places.
        articles.addAll(list);
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts each module's row (its bean as JSON under "module") at the module's position among the
     * articles; list, when given, replaces the articles.
     */
    @Override
    public void showMapsWithModules(ArrayList<HashMap<String, String>> list, List<InsertModuleBean> modules) {
        // A null list keeps the current articles, so only the modules change.
        if (list != null) {
            articles.clear();
            articles.addAll(list);
        }
        this.modules = modules;
        showRows();
    }

    @Override
    public void setLoading(boolean on) {
        // Null once the view is destroyed; a late report then does nothing.
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingAndEmpty(boolean on, boolean isTop) {
        setLoading(on);
        if (isTop) {
            newsListFragment.setSelection(0);
        }
    }

    /** Rebuilds the rows from the articles and the modules, lowest position first. */
    private void showRows() {
        dataList.clear();
        dataList.addAll(articles);
        if (modules != null) {
            // A sorted copy, so the presenter's list keeps its own order.
            List<InsertModuleBean> sorted = new ArrayList<InsertModuleBean>(modules);
            Collections.sort(sorted, new Comparator<InsertModuleBean>() {
                @Override
                public int compare(InsertModuleBean a, InsertModuleBean b) {
                    return a.position - b.position;
                }
            });
            for (InsertModuleBean module : sorted) {
                HashMap<String, String> row = new HashMap<String, String>();
                row.put("module", JsonUtil.toJson(module));
                // Positions count the final rows, modules included: articles a0 to a4 with modules
                // at 1 and 3 give a0, m1, a1, m3, a2, a3, a4. A position past the end is clamped,
                // so a module at 10 among 7 rows is added last.
                dataList.add(Math.min(module.position, dataList.size()), row);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // ---- LiveNoticeView, TextColumnView ----

    @Override
    public void showLiveNotices(ArrayList<LiveNotivceModel> notices) {
        ((ColumnListAdapter) adapter).setLiveModels(notices);
        // The adapter gets the notices first, then redraws with them.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showText(String text) {
        // The presenter's message is shown as it is.
        ToastUtils.show(context, text);
    }

    @Override
    public void showColumnUpdate(ArrayList<Column> columns) {
        ((ColumnListAdapter) adapter).setThirdColumns(columns);
        adapter.notifyDataSetChanged();
    }
}
