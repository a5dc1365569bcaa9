/*
 * Shows the news list of one column and, when the isFromSubscribe extra is true and a column is
 * given, a button to subscribe to it or cancel. initExtras reads the launch bundle, then initViews
 * sets the user, the button state, the list's page listener and both presenters, so newsPresenter
 * exists only after that. Loads go through loadFirstPage and loadNextPage, and NewsListPresenter2
 * answers through showMapList, setRefreshState, showLoading, hideLoading and showError, which fill
 * newsList and move pageIndex and hasMore. Subscription requests go through
 * ColumnSubscribePresenter and come back in onItemAction, which also keeps
 * application.subscribeColumns in step.
 */
package com.galvovex.product.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.base.BaseAppCompatActivity;
import com.galvovex.product.base.NewsListBaseActivity;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.ui.adapter.NewsListAdapter;
import com.galvovex.product.newslist.ColumnSubscribePresenter;
import com.galvovex.product.newslist.NewsListPresenter2;
import com.galvovex.product.view2.ColumnItemView;
import com.galvovex.product.view2.MapListView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.ListViewOfNews;

import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 频道的新闻列表
 *
 */
public class HomeColumnNewsListActivity extends NewsListBaseActivity implements MapListView, ColumnItemView, NewsListBaseActivity.PageListener {

    @Bind(R.id.lv_home_service_newlist)
    ListViewOfNews lvHomeColumnNewlist;

    @Bind(R.id.fr_right_subscribe)
    FrameLayout fr_subscribe;

    @Bind(R.id.img_right_add)
    ImageView imgAddSubscirbe;

    @Bind(R.id.img_right_cancel)
    ImageView imgCancleSubscribe;

    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar contentInitProgressbar;

    private String logTag = "HomeColumnNewsListActivity";

    /**
     * Parsed from the string extra thisAttID; stays 0 when the key is absent.
     */
    private int columnId = 0;
    /**
     * One list instance for the whole screen: showMapList clears or extends it, and the adapter is
     * handed it again on every refresh.
     */
    private ArrayList<HashMap<String, String>> newsList = new ArrayList<>();

    //当前的页码
    private int pageIndex = 0;

    private NewsListAdapter adapter;
    private NewsListPresenter2 newsPresenter;

    private String columnName;
    private ColumnSubscribePresenter subscribePresenter;

    private boolean fromSubscribe;
    /**
     * The bean checked against, added to and removed from application.subscribeColumns; when null
     * the subscribe frame is hidden.
     */
    private Column column;
    /**
     * Sent with subscription requests; keeps "0" and an empty nickname when there is no signed-in
     * member.
     */
    private String userId = "0";
    private String nickname = "";
    private String deviceId;

    private boolean subscribing = false;  //订阅或取消订阅的网络请求是否进行中，无论失败或成功，结束后都会重设回false

    /**
     * 创建一个新的适配类
     */
    private NewsListAdapter createAdapter() {
        LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-currentColumn-" + columnId);

        // newsList is passed as the same instance, so the adapter shows whatever showMapList has
        // put in it.
        return new NewsListAdapter(this, newsList, columnId, columnName, 0, columnId, 0, null);
    }

    /**
     * 绑定数据适配类到列表中
     */
    private void bindAdapter() {
        adapter = createAdapter();
        if (adapter != null)
            lvHomeColumnNewlist.setAdapter(adapter);
        lvHomeColumnNewlist.setDateByColumnId(columnId);
    }

    /**
     * 更新Adapter或绑定Adapter
     */
    private void refreshAdapter() {
        // The first result binds a new adapter; later results reuse it and only redraw.
        if (adapter != null) {
            adapter.setDataAndColumn(newsList, null);
            adapter.notifyDataSetChanged();
        } else
            bindAdapter();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_service_newlist_activity;
    }

    @Override
    protected String getTitleText() {
        return columnName;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isAutoLoad() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // newsPresenter is created at the end of initViews, so this assumes initViews has run.
        newsPresenter.detachView();
    }

    @Override
    public void setRefreshState(boolean hasMore, int pageIndex) {
        // Called by the presenter after each page; hasMore gates loadNextPage and pageIndex is
        // what the next request sends.
        this.hasMore = hasMore;
        this.pageIndex = pageIndex;

        updateFooter(hasMore);
    }

    @Override
    protected void reloadNews() {

        // Page 0 with offset 0, the same request as loadFirstPage.
        newsPresenter.loadNewsList(columnId, 0, 0);
    }

    @Override
    protected void initViews() {
        Account account = getAccount();
        if (account != null) {
            Account.MemberEntity member = account.getMember();
            if (member != null) {
                userId = member.getUid();
                nickname = member.getNickname();
            }
        }
        deviceId = DeviceUtils.getDeviceId(context);
        if (fromSubscribe) {
            fr_subscribe.setVisibility(View.VISIBLE);
        } else {
            fr_subscribe.setVisibility(View.GONE);
        }

        if (column != null) {
            // Membership uses Column.equals against the cached list: a cache holding this column
            // shows only the cancel icon, an empty or null cache only the add icon.
            if (application.subscribeColumns != null &&
                    application.subscribeColumns.size() > 0 &&
                    application.subscribeColumns.contains(column)) {
                //已订阅  显示取消订阅
                imgAddSubscirbe.setVisibility(View.GONE);
                imgCancleSubscribe.setVisibility(View.VISIBLE);
            } else {

                imgAddSubscirbe.setVisibility(View.VISIBLE);
                imgCancleSubscribe.setVisibility(View.GONE);
            }
        } else {
            // Without a column there is nothing to subscribe to, so the frame is hidden even when
            // fromSubscribe is true.
            fr_subscribe.setVisibility(View.GONE);
        }
        //刷新加载
        initListView(lvHomeColumnNewlist, this);


        // Every load and onDestroy goes through this field, so it must be set before the first
        // page is asked for.
        newsPresenter = new NewsListPresenter2(this);
        subscribePresenter = new ColumnSubscribePresenter(context, application);
        subscribePresenter.attachView(this);
    }

    @Override
    protected void initExtras(Bundle bundle) {
        // The id arrives as a string, e.g. "12" gives 12; it must be decimal digits, since
        // parseInt throws otherwise.
        this.columnId = bundle.containsKey("thisAttID") ? Integer.parseInt(bundle.getString("thisAttID")) : 0;
        this.columnName = bundle.getString("columnName");
        this.fromSubscribe = bundle.containsKey("isFromSubscribe") ? bundle.getBoolean("isFromSubscribe") : false;
        this.column = bundle.containsKey("column") ? (Column) bundle.getSerializable("column") : null;
    }

    @Override
    public void loadFirstPage() {
        newsPresenter.loadNewsList(columnId, 0, 0);
    }

    @Override
    public void loadNextPage() {
        if (hasMore) {
            // Sends the saved pageIndex and the count already shown, e.g. 20 items after pageIndex
            // 1 gives loadNewsList(columnId, 1, 20); nothing is asked once hasMore is false.
            newsPresenter.loadNewsList(columnId, pageIndex, newsList.size());
        }
    }

    @Override
    public void showMapList(ArrayList<HashMap<String, String>> newsList) {
        // isRefresh, inherited, picks replace or append: with 20 items, a refresh returning 10
        // leaves 10, a load-more returning 10 leaves 30.
        if (isRefresh) {
            this.newsList.clear();
        }

        this.newsList.addAll(newsList);

        refreshAdapter();

        lvHomeColumnNewlist.onRefreshComplete();
    }

    @Override
    public void showLoading() {
        // Only the first load shows this bar; later loads leave it hidden.
        if (isFirstLoad) {
            contentInitProgressbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        contentInitProgressbar.setVisibility(View.GONE);
    }

    @Override
    public void showError(String error) {
        ToastUtils.show(context, "加载失败，请稍后重试");
        // Ends the pull state just as showMapList does on success.
        contentInitProgressbar.setVisibility(View.GONE);
        lvHomeColumnNewlist.onRefreshComplete();
    }


    @OnClick({R.id.img_right_add, R.id.img_right_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_right_add:
                // subscribing blocks a second request until onItemAction clears it; the changed
                // flag is set as soon as a request starts, whatever its result.
                if (!subscribing) {
                    subscribing = true;
                    application.subscribeColumnsChanged = true;
                    subscribePresenter.subscribeColumn(column, userId, nickname, deviceId);
                } else {
                    ToastUtils.show(context, "正在请求请稍候");
                }
                break;
            case R.id.img_right_cancel:
                if (!subscribing) {
                    subscribing = true;
                    application.subscribeColumnsChanged = true;
                    subscribePresenter.unsubscribeColumn(column, userId, deviceId);
                } else {
                    ToastUtils.show(context, "正在请求请稍候");
                }
                break;
        }
    }

    @Override
    public void onItemAction(String action, Column column, HashMap<String, String> result) {

        if (result != null && result.size() > 0) {
            if (result.containsKey("success")) {
                String success = result.get("success");
                // Only the exact string true counts as success; blank or any other value is a
                // failure, and a result without the success key shows no toast at all.
                if (StringUtils.isBlank(success) || !"true".equals(success)) {
                    //api请求失败
                    if ("Add".equals(action)) {
                        ToastUtils.show(context, "订阅失败，请重试");
                    } else if ("Cancle".equals(action)) {
                        ToastUtils.show(context, "取消订阅失败，请重试");
                    }

                } else {
                    //api请求成功
                    if ("Add".equals(action)) {
                        ToastUtils.show(context, "订阅成功");
                        //切换订阅按钮
                        imgAddSubscirbe.setVisibility(View.GONE);
                        imgCancleSubscribe.setVisibility(View.VISIBLE);
                        //更新readApp里缓存
                        LogUtil.logInfo(logTag, "订阅: tempColumn:" + this.column);
                        // Adds the field column, not the callback's parameter, so the cache holds
                        // the same bean initViews checked.
                        application.subscribeColumns.add(this.column);
                    } else if ("Cancle".equals(action)) {
                        ToastUtils.show(context, "取消订阅成功");
                        //切换订阅按钮
                        imgAddSubscirbe.setVisibility(View.VISIBLE);
                        imgCancleSubscribe.setVisibility(View.GONE);
                        //更新readApp缓存
                        LogUtil.logInfo(logTag, "取消订阅: tempColumn:" + this.column);
                        application.subscribeColumns.remove(this.column);
                    }

                    LogUtil.logInfo(logTag, "readApp.subscribeColumn:" + application.subscribeColumns);
                }
            }
        } else {
            //请求失败
            ToastUtils.show(context, "请求失败");
        }
        // Cleared on every path, including an empty result and a missing success key, so the
        // buttons accept taps again.
        subscribing = false;
    }


}
