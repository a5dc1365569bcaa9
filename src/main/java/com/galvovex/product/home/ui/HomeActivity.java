/*
 * Runs the bottom-bar navigation. initViews either builds the tabs at once from
 * application.columns or fetches the top columns first and builds them in the callback. showTabs
 * filters the columns by the cached permission, inflates one tab per column and selects the first.
 * selectTab keeps one fragment per tab, made on the first visit and afterwards only hidden and
 * shown, and repaints every tab. initData registers for EventBus before any forwarded page opens,
 * and onDestroy unregisters and records that the app closed.
 */
package com.galvovex.product.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.bean.Column;
import com.galvovex.product.cache.manager.CacheManagerHolder;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.newsdetail.ImageViewActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.beans.ColumnsResponse;
import com.galvovex.product.welcome.beans.ConfigResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The main screen: one tab in the bottom bar per top column of the site (ReaderApplication.columns,
 * those the column permission lets the reader see), each column's fragment made by
 * ColumnUtils.createColumnFragment into R.id.container when its tab is first chosen. When the
 * splash forwards a pushed item ("isFromGeTui", "getuiData") or the splash ad's article
 * ("isHasAdArticalContent", "AdArticalContent"), that page is opened over it. A
 * UserSession.FlagBean(true) shows the member-centre tab.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Column style that marks the member-centre column; onFlag searches the tabs for it.
     */
    private static final int STYLE_MEMBER_CENTER = 218;

    @Bind(R.id.home_tab_bar)
    LinearLayout tabBar;

    /**
     * tabColumns, tabViews and fragments share one index per tab. showTabs rebuilds all three
     * together so they keep the same length.
     */
    private final ArrayList<Column> tabColumns = new ArrayList<>();
    private final ArrayList<View> tabViews = new ArrayList<>();
    private Fragment[] fragments = new Fragment[0];
    /**
     * -1 means no tab is shown yet, so the first selectTab has nothing to hide.
     */
    private int currentTab = -1;
    private Bundle extras;

    @Override
    protected void initExtras(Bundle extras) {
        // Kept for initData, which opens forwarded pages after the views are set up.
        this.extras = extras;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        if (application.columns.isEmpty()) {
            // The online start fills in no columns: the site's top columns are asked for here.
            loadTopColumns();
        } else {
            showTabs();
        }
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        openForwardedPage(extras);
    }

    private void loadTopColumns() {
        // Runs only when the column list is empty. The reply's columns are appended to
        // application.columns, so later screens read the same list.
        CacheManagerHolder.getInstance().loadColumns("" + ReaderApplication.siteId, "0", "0", new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                ColumnsResponse response = JsonUtil.fromJson(body, ColumnsResponse.class);
                if (response != null && response.columns != null) {
                    for (Column column : response.columns) {
                        // Columns for which isShowcolumn is true are left out of the bottom bar.
                        if (!column.isShowcolumn()) {
                            application.columns.add(column);
                        }
                    }
                }
                // Called even when the reply gave no columns; showTabs then builds an empty bar.
                showTabs();
            }

            @Override
            public void onFail(String msg) {
                // No retry is made, and the bar stays empty.
                showError("栏目加载失败");
            }
        });
    }

    /** The top columns whose ids are in the cached column permission. */
    private ArrayList<Column> getPermittedColumns() {
        // The permission is cached as a JSON list of maps, each with an "id" text. When this gives
        // null, no tab is shown at all.
        ArrayList<Map<String, String>> permitted = JsonUtil.parseMapList(
                cache.getAsString("cache_Permission_Column_Id__siteID_" + ReaderApplication.siteId));
        ArrayList<Column> shown = new ArrayList<>();
        if (permitted == null) {
            return shown;
        }
        // Tab order follows application.columns, not the permission list, and the break keeps a
        // column from being added twice. Example: columns 5, 7 and 9 with permitted ids 9 and 5
        // give tabs 5, then 9.
        for (Column column : application.columns) {
            for (Map<String, String> item : permitted) {
                // The ids are compared as text, so the column's int id is turned into a String to
                // match the map value.
                if (String.valueOf(column.getColumnId()).equals(item.get("id"))) {
                    shown.add(column);
                    break;
                }
            }
        }
        return shown;
    }

    private void showTabs() {
        tabColumns.clear();
        tabColumns.addAll(getPermittedColumns());
        // A fresh array of nulls sized to the new tab count, so each tab's fragment is made again
        // on its first selection.
        fragments = new Fragment[tabColumns.size()];
        tabViews.clear();
        tabBar.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < tabColumns.size(); i++) {
            // Copied into a final variable so each click listener keeps its own tab index.
            final int index = i;
            // attachToRoot is false, so the tab gets the bar's layout params and is then added
            // explicitly below.
            View tab = inflater.inflate(R.layout.home_tab_item, tabBar, false);
            ((TextView) tab.findViewById(R.id.home_tab_name)).setText(tabColumns.get(i).getColumnName());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabBar.addView(tab);
            tabViews.add(tab);
        }
        if (!tabColumns.isEmpty()) {
            // Selects the first tab so a fragment shows at once. With no columns nothing is
            // selected and the container stays empty.
            selectTab(0);
        }
    }

    /** Shows the tab's column, making its fragment the first time. */
    public void selectTab(int index) {
        // Tapping the tab that is already shown does nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0 && fragments[currentTab] != null) {
            // The visible hint is set to false on hide and back to true on show, so it matches
            // what the user sees.
            fragments[currentTab].setUserVisibleHint(false);
            transaction.hide(fragments[currentTab]);
        }
        if (fragments[index] == null) {
            // Made, with this transaction passed in, only on a tab's first visit; later visits
            // take the show branch.
            fragments[index] = ColumnUtils.createColumnFragment(tabColumns.get(index), transaction);
        } else {
            transaction.show(fragments[index]);
            fragments[index].setUserVisibleHint(true);
        }
        // One commit covers both hiding the old tab and bringing in the new one.
        transaction.commit();
        // Set after the commit, so currentTab always names the tab now shown.
        currentTab = index;
        // Every tab is repainted: the selected one gets the checked icon and theme_color, the
        // others the unchecked icon and text_color_333.
        for (int i = 0; i < tabViews.size(); i++) {
            boolean checked = i == index;
            View tab = tabViews.get(i);
            ((ImageView) tab.findViewById(R.id.home_tab_icon)).setImageDrawable(
                    ColumnUtils.getColumnIcon(this, tabColumns.get(i), checked));
            ((TextView) tab.findViewById(R.id.home_tab_name)).setTextColor(getResources().getColor(
                    checked ? R.color.theme_color : R.color.text_color_333));
        }
    }

    /** The channel's title-bar button asks for the member centre (flag true). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlag(UserSession.FlagBean flagBean) {
        // A false flag is ignored.
        if (!flagBean.flag) {
            return;
        }
        for (int i = 0; i < tabColumns.size(); i++) {
            // The first tab with the member-centre style is chosen; when there is none, nothing
            // changes.
            if (tabColumns.get(i).getColumnStyleIndex() == STYLE_MEMBER_CENTER) {
                selectTab(i);
                return;
            }
        }
    }

    // The pushed item or the splash ad's article handed on by the splash screen.
    private void openForwardedPage(Bundle extras) {
        // The ad article is started first and the push page after it, so when both are forwarded
        // the push page ends up on top.
        if (extras.getBoolean("isHasAdArticalContent", false)) {
            ConfigResponse.ArticleEntity article = (ConfigResponse.ArticleEntity) extras.getSerializable("AdArticalContent");
            if (article != null) {
                Intent intent = new Intent(this, NewsDetailService.NewsDetailActivity.class);
                intent.putExtra("isHasAdArticalContent", true);
                // The detail screen reads the article under this key.
                intent.putExtra("adArticalContent", article);
                startActivity(intent);
            }
        }
        if (extras.getBoolean("isFromGeTui", false)) {
            Intent intent = buildPushIntent(extras);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * The page of a pushed item by its type, as ReceiveGeTuiData opens it while the app runs: 4 a
     * link, 1 a picture gallery, 3 a special, 6 a live event, any other an article.
     */
    private Intent buildPushIntent(Bundle extras) {
        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromGeTui", true);
        try {
            // getuiData is the push payload as JSON text. A parse error or a missing required
            // field ends in the catch, and then nothing is opened.
            JSONObject data = new JSONObject(extras.getString("getuiData"));
            // optInt gives 0 when type is missing, which falls to the article branch.
            int type = data.optInt("type");
            if (type == 4) {
                intent = new Intent(this, LinkWebViewActivity.class);
                bundle.putInt("theNewsID", data.getInt("theNewsID"));
                bundle.putString("URL", data.getString("linkurl"));
            } else if (type == 1) {
                intent = new Intent(this, ImageViewActivity.class);
                bundle.putInt("news_id", data.getInt("theNewsID"));
                bundle.putInt("column_id", 0);
                bundle.putInt("countPraise", 0);
            } else if (type == 3) {
                intent = new Intent(this, XHSpecialActivity.class);
                // linkID is read as an int and passed on as text.
                bundle.putString("specialnodeid", data.getInt("linkID") + "");
                bundle.putInt("newsid", data.getInt("theNewsID"));
            } else if (type == 6) {
                intent = new Intent(this, LivingListItemDetailActivity.class);
                SeeLiving seeLiving = new SeeLiving();
                seeLiving.fileId = data.getString("linkID");
                seeLiving.title = data.getString("getui_title");
                // optString gives an empty value for a missing url or multimediaLink, while a
                // missing linkID or getui_title throws and cancels the page.
                seeLiving.url = data.optString("url");
                seeLiving.multimediaLink = data.optString("multimediaLink");
                bundle.putSerializable("seeLiving", seeLiving);
                bundle.putInt("newsid", data.getInt("theNewsID"));
            } else {
                intent = new Intent(this, NewsDetailService.NewsDetailActivity.class);
                bundle.putInt("countPraise", 0);
                bundle.putInt("news_id", extras.getInt("theNewsID"));
                bundle.putInt("column_id", 0);
                bundle.putString("theTitle", extras.getString("getui_title"));
            }
        } catch (JSONException e) {
            LogUtil.logError(TAG, "push data: " + e);
            return null;
        }
        // Every branch above sets intent, so it is non-null here; the shared bundle also carries
        // isFromGeTui set to true.
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches the screen once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        // Leaving the home screen closes the app.
        EventSubmitUtil.getInstance(application).recordAppClose();
        super.onDestroy();
    }
}
