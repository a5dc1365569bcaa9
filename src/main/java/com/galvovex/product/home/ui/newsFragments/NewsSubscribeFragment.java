/*
 * Shows a subscription tab as a two-row list: the first row opens the screen for adding subscribed
 * columns, and the second hosts the subscribed column list with its empty-state text and progress
 * bar. Inflating that second row is what starts loading, through a ColumnSubscribePresenter built
 * with this fragment as its ModuleView. Results come back through showColumnModules, showModuleMap
 * and showInsertModules, and showInsertModules builds the row's SubscribeListAdapter from the map
 * stored earlier. The presenter needs the column from parseArguments, and is rebuilt with a fresh
 * uid whenever the shared subscribeColumnsChanged flag is set.
 */
package com.galvovex.product.home.ui.newsFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.home.bean.InsertModuleBean;
import com.galvovex.product.home.ui.AddSubscribeColumnActivity;
import com.galvovex.product.home.ui.adapter.SubscribeListAdapter;
import com.galvovex.product.newslist.ColumnSubscribePresenter;
import com.galvovex.product.view2.ModuleView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.view.NfProgressBar;
import com.galvovex.product.widget.LinearLayoutForListView;
import com.galvovex.product.widget.ListViewOfNews;

import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NewsSubscribeFragment extends NewsListBaseFragment implements ModuleView, NewsListBaseFragment.ColumnDataListener {
    private String tag = "NewsSubscribeFragment";
    @Bind(R.id.subscribe_main_newslist)
    ListViewOfNews subscribeListView;//栏目列表

    @Bind(R.id.pro_newslist)
    MaterialProgressBar proNewslist;

    private SubscribeAdapter adapter;

    private ColumnSubscribePresenter presenter;
    private LinearLayoutForListView columnListView;
    private TextView noDataView;
    private NfProgressBar progressBar;

    private int parentColumnId;
    private Column column;
    private HashMap<String, String> map = new HashMap<>();
    private ArrayList<InsertModuleBean> insertModules;
    /**
     * Column articles keyed by an integer id, each a list of string maps; replaced as a whole by
     * showModuleMap and handed to SubscribeListAdapter.
     */
    private HashMap<Integer, ArrayList<HashMap<String, String>>> columnArticles = new HashMap<>();

    private String deviceId;
    /**
     * Member uid sent to the presenter; stays "0" unless a signed-in account with a member is
     * found.
     */
    private String uid = "0";

    public NewsSubscribeFragment() {
        super();
        // Runs on every instantiation, so the cache is set up with the application context before
        // any loading starts.
        CacheManager.init(ReaderApplication.appContext);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        LogUtil.logInfo(tag, "initViewsAndEvents: ");
        initListView(subscribeListView, this);
        subscribeListView.setHeaderDividersEnabled(false);
        Account account = getAccount();
        if (account != null) {
            Account.MemberEntity member = account.getMember();
            if (member != null) {
                uid = member.getUid();
            }
        }
        // uid and deviceId are read here, before onFirstUserVisible builds the first presenter
        // with them.
        deviceId = DeviceUtils.getDeviceId(context);
    }

    @Override
    public void showColumnModules(ArrayList<Column> columnModules) {
        application.subscribeColumns = columnModules;
    }

    @Override
    public void showInsertModules(ArrayList<InsertModuleBean> insertModules) {
        hideLoading();
        this.insertModules = insertModules;
        // The no-data state appears only when both sources are empty. For example, an empty
        // columnArticles with insertModules of size 0 shows the empty text, while an empty
        // columnArticles with three insert modules still builds the adapter. noDataView,
        // progressBar and columnListView are assigned only when the second row of SubscribeAdapter
        // is inflated.
        if ((application.subscribeColumns == null || columnArticles == null || columnArticles.size() <= 0) && (insertModules == null || insertModules.size() <= 0)) {
            noDataView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            columnListView.setVisibility(View.GONE);
            return;
        }
        // A new list adapter is built on each call, separate from the outer SubscribeAdapter
        // field, using whatever map showModuleMap last stored.
        SubscribeListAdapter adapter = new SubscribeListAdapter(context, application, parentColumnId, column);
        adapter.setRecommendData(columnArticles);
        adapter.setInsertModules(this.insertModules);
        if (columnListView != null) {
            columnListView.setAdapter(adapter);
            noDataView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            columnListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        proNewslist.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        application.subscribeColumns.clear();

        uid = "0";// signed out: the device's own subscriptions
        Account account = getAccount();
        if (account != null) {
            Account.MemberEntity member = account.getMember();
            if (member != null) {
                uid = member.getUid();
            }
        }
        // A new presenter is built so the current uid is used, and it refreshes against
        // subscribeListView.
        presenter = new ColumnSubscribePresenter(context, this, column.getColumnId(), deviceId, uid, application);
        presenter.refreshData(subscribeListView);
    }

    @Override
    public void hideLoading() {
        proNewslist.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        LogUtil.logInfo(tag, "getContentViewLayoutID: ");
        return R.layout.newssubscribcolumn;
    }

    @Override
    protected void onFirstUserVisible() {
        LogUtil.logInfo(tag, "onFirstUserVisible: ");
        // The outer list always has exactly two rows. getView for the second row calls
        // presenter.loadData, so the presenter must be assigned before that row is laid out.
        adapter = new SubscribeAdapter();
        if (adapter != null) {
            subscribeListView.setAdapter(adapter);
        }
        presenter = new ColumnSubscribePresenter(context, this, column.getColumnId(), deviceId, uid, application);
    }

    @Override
    protected void onUserInvisible() {
        LogUtil.logInfo(tag, "onUserInvisible: ");
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onUserVisible() {
        LogUtil.logInfo(tag, "onUserVisible: ");
        // The flag is cleared first, so each change to subscriptions triggers one reload. No
        // reload happens before onFirstUserVisible has created the first presenter.
        if (application.subscribeColumnsChanged) {
            application.subscribeColumnsChanged = false;
            if (presenter != null) {
                uid = "0";
                Account account = getAccount();
                if (account != null) {
                    Account.MemberEntity member = account.getMember();
                    if (member != null) {
                        uid = member.getUid();
                    }
                }
                // The presenter keeps the uid it was built with, so it is built again with this one.
                presenter = new ColumnSubscribePresenter(context, this, column.getColumnId(), deviceId, uid, application);
                presenter.loadData();
            }
        }
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        LogUtil.logInfo(tag, "getBundleExtras: ");
        if (bundle != null) {
            // The parent id is read as "thisAttID" and passed on as "theParentColumnId" to the add
            // screen. If the bundle is null, column stays null, and building the presenter needs
            // it.
            parentColumnId = bundle.getInt("thisAttID");
            column = (Column) bundle.getSerializable("column");
        }
    }


    @Override
    public void showModuleMap(HashMap<Integer, ArrayList<HashMap<String, String>>> hashMap) {
        LogUtil.logInfo(tag, "getSubscribeColumnArticalsList: columnArticles:" + hashMap);
        // Stored only. It is read the next time showInsertModules builds the list adapter.
        this.columnArticles = hashMap;
    }


    /**
     * convertView is ignored and each row is inflated anew. Every time row 1 is bound, the view
     * fields are reassigned and loadData runs again.
     */
    private class SubscribeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                convertView = View.inflate(context, R.layout.subscribe_top_add, null);
                LinearLayout addLayout = (LinearLayout) convertView.findViewById(R.id.subscribe_add);
                addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AddSubscribeColumnActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("theParentColumnId", parentColumnId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            } else {
                convertView = View.inflate(context, R.layout.subscribe_listview, null);
                columnListView = (LinearLayoutForListView) convertView.findViewById(R.id.subscribe_columnitem_LV);
                noDataView = (TextView) convertView.findViewById(R.id.subscribe_no);
                progressBar = (NfProgressBar) convertView.findViewById(R.id.subscribe_list_progressbar);
                presenter.loadData();
            }
            return convertView;
        }
    }

}
