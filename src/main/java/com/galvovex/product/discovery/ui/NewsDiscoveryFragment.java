/*
 * Shows articles grouped by the user's subscribed columns, or an empty-state layout when there are
 * none. parseArguments stores the column and attId, and initViewsAndEvents resolves the user and
 * device ids. The ColumnSubscribePresenter is built with all of these on first visibility, so
 * those steps must run first. Its results come back through showColumnModules, which replaces the
 * application-wide subscribed-column list, and showModuleMap, which builds a new list adapter. The
 * application's subscribeColumns list and subscribeColumnsChanged flag are shared with other
 * screens. Later visibility reloads only after that flag was set, and pull-to-refresh clears the
 * shared list first.
 */
package com.galvovex.product.discovery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.NewsListBaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.discovery.ui.adapter.DiscoveryColumnAdapter;
import com.galvovex.product.home.bean.InsertModuleBean;
import com.galvovex.product.newslist.ColumnSubscribePresenter;
import com.galvovex.product.view2.ModuleView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.widget.ListViewOfNews;
import com.galvovex.product.widget.TypefaceTextViewInCircle;

import java.util.ArrayList;
import java.util.HashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsDiscoveryFragment extends NewsListBaseFragment implements ModuleView, NewsListBaseFragment.ColumnDataListener {

    @Bind(R.id.discovery_main_newslist)
    ListViewOfNews discoveryListView;
    @Bind(R.id.discovery_no)
    LinearLayout noDiscoveryTextView;
    @Bind(R.id.rl_discovery_discovery)
    RelativeLayout showDiscovery;
    @Bind(R.id.discovery_title_tv)
    TypefaceTextViewInCircle title;

    @Bind(R.id.pro_newslist)
    MaterialProgressBar proNewslist;

    private String tag = "NewsDiscoveryFragment";
    private Column column;
    /**
     * Read from the "thisAttID" argument and handed both to the add-column screen and to each
     * DiscoveryColumnAdapter.
     */
    private int attId;

    /**
     * Stays "0" unless a signed-in account with a member entry is found in initViewsAndEvents.
     */
    private String userId = "0";
    private String deviceId;
    private ColumnSubscribePresenter presenter;

    HashMap<Integer, ArrayList<HashMap<String, String>>> columnArticalsList = new HashMap<Integer, ArrayList<HashMap<String, String>>>();
    HashMap<Integer, ArrayList<HashMap<String, String>>> adMap = new HashMap<Integer, ArrayList<HashMap<String, String>>>();

    public NewsDiscoveryFragment() {
        // Runs on every construction of the fragment and uses the application context, not an
        // activity context.
        CacheManager.init(ReaderApplication.appContext);
    }

    @OnClick({R.id.rl_discovery_discovery})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_discovery_discovery:
                openAddColumn();
                break;
        }
    }


    @Override
    public void hideLoading() {
        proNewslist.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {

        proNewslist.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {

        // The shared subscribed-column list is emptied before refreshing, so stale columns are not
        // kept while the presenter reloads.
        application.subscribeColumns.clear();
        presenter.refreshData(discoveryListView);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        // Passing this fragment registers it as the ColumnDataListener for the list.
        initListView(discoveryListView, this);
        discoveryListView.setHeaderDividersEnabled(false);//去掉ListView上分隔线


        //用户信息
        Account account = getAccount();
        // Both the account and its member entry must be non-null; otherwise userId keeps its "0"
        // default.
        if (account != null) {
            Account.MemberEntity memberEntity = account.getMember();
            if (memberEntity != null) {
                userId = memberEntity.getUid();
            }
        }
        deviceId = DeviceUtils.getDeviceId(context);
    }

    @Override
    public void showColumnModules(ArrayList<Column> subscribeColumns) {
        // The reference itself is replaced, not copied into. The search screen's subscribe and
        // unsubscribe handlers then add to and remove from this same list.
        application.subscribeColumns = subscribeColumns;
        LogUtil.logInfo(tag, "readApp.subscribeColumn:" + application.subscribeColumns);
    }

    @Override
    protected void onFirstUserVisible() {
        LogUtil.logInfo(tag, "onFirstUserVisible: ");
        // The presenter is created only here, so onRefresh and onUserVisible act on nothing before
        // the first visible state. It needs column from parseArguments and the ids from
        // initViewsAndEvents.
        presenter = new ColumnSubscribePresenter(context, NewsDiscoveryFragment.this, column.getColumnId(), deviceId, userId, application);
        presenter.loadData();

    }

    @Override
    protected void onUserInvisible() {
        LogUtil.logInfo(tag, "onUserInvisible: ");

    }

    @Override
    protected void onUserVisible() {
        LogUtil.logInfo(tag, "onUserVisible: ");
        // subscribeColumnsChanged is a one-shot flag. It is cleared before reloading, so each time it is set
        // causes one reload.
        if (application.subscribeColumnsChanged) {
            application.subscribeColumnsChanged = false;
            if (presenter != null) {
                presenter.loadData();
            }
        }
    }

    //打开添加栏目界面
    public void openAddColumn() {
        Intent intent = new Intent(context, AddDiscoveryColumnActivity.class);
        Bundle bundle = new Bundle();
        // The key must match the one the receiving screen reads. The search screen reads
        // "theParentColumnId" with a default of -1.
        bundle.putInt("theParentColumnId", attId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void parseArguments(Bundle extras) {
        LogUtil.logInfo(tag, "getBundleExtras: ");
        if (extras != null) {
            // Bundle.getInt returns 0 when "thisAttID" is absent.
            attId = extras.getInt("thisAttID");
            column = (Column) extras.getSerializable("column");
        }
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showModuleMap(HashMap<Integer, ArrayList<HashMap<String, String>>> columnArticles) {
        LogUtil.logInfo(tag, "getSubscribeColumnArticalsList: columnArticles:" + columnArticles);

        // The empty layout is chosen when there is no shared column list or no article map,
        // including an empty map. Otherwise a fresh adapter replaces any earlier one on each call.
        if (application.subscribeColumns == null || columnArticles == null || columnArticles.size() <= 0) {
            noDiscoveryTextView.setVisibility(View.VISIBLE);
            discoveryListView.setVisibility(View.GONE);
        } else {
            DiscoveryColumnAdapter adapter = new DiscoveryColumnAdapter(context, application, attId, column);
            adapter.setRecommendData(columnArticles);
            discoveryListView.setAdapter(adapter);
            noDiscoveryTextView.setVisibility(View.GONE);
            discoveryListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showInsertModules(ArrayList<InsertModuleBean> modules) {

    }


    /**
     * Paging is off and pull-to-refresh is on, so list reloads go only through onRefresh.
     */
    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.newsdiscoverycolumn;
    }

}
