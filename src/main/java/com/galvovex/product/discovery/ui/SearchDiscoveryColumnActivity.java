/*
 * Lets the user search columns by keyword under a parent column and subscribe to or unsubscribe
 * from each result. The search button and the keyboard search action both reject an empty keyword,
 * show a loading mask, and call presenter.search. The results arrive in showColumnData. The
 * adapter is created on the first non-empty result and reused afterwards, with the presenter as
 * its listener for item actions. The outcome of each action comes back in onItemAction, which
 * updates the application's shared subscribed-column list. initPresenter must run before any
 * search, and initData supplies the user details handed to the adapter.
 */
package com.galvovex.product.discovery.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.ui.adapter.SearchColumnAdapter;
import com.galvovex.product.newslist.ColumnSubscribePresenter;
import com.galvovex.product.view2.ColumnDataView;
import com.galvovex.product.view2.ColumnItemView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.ListViewOfNews;
import com.galvovex.product.widget.TypefaceEditText;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchDiscoveryColumnActivity extends BaseActivity implements ColumnDataView, ColumnItemView {

    @Bind(R.id.et_searchcolumn_keyword)
    TypefaceEditText etKeyWord;
    @Bind(R.id.bt_searchcolumn_clearbt)
    ImageView imgClearBtn;
    @Bind(R.id.bt_searchcolumn_searchbt)
    ImageView imgSearchBtn;
    @Bind(R.id.ll_searchcolumn_loading_mask)
    LinearLayout llSearchLoading;
    @Bind(R.id.lv_searchcolumn_searchresult)
    ListViewOfNews lvSearchResult;
    @Bind(R.id.ll_searchcolumn_no_result)
    LinearLayout llSearchNoResult;

    private String tag = "SearchSubscribeColumnActivity";
    /**
     * Set from the "theParentColumnId" extra, or -1 when that key is absent. It stays 0 if no
     * extras are passed.
     */
    protected int parentColumnId;
    private String keyword;
    protected ColumnSubscribePresenter presenter;
    /**
     * userId, nickname and deviceId keep these defaults when no account or member is present, and
     * are passed to the adapter as extra info.
     */
    private String userId = "0";
    private String nickname = "";
    private String deviceId = "";
    /**
     * Null until the first search returns at least one column. After that it is reused for every
     * later result.
     */
    private SearchColumnAdapter adapter;

    @OnClick({R.id.bt_searchcolumn_searchbt, R.id.bt_searchcolumn_clearbt})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_searchcolumn_searchbt://按钮搜索订阅

                // A blank keyword shows a prompt and sends no request. The keyboard search action
                // (set up in initPresenter) applies the same check.
                keyword = etKeyWord.getText().toString();
                // Only a zero-length string is rejected; a keyword made of spaces is sent as is.
                if (keyword == null || (keyword != null && keyword.length() <= 0)) {
                    Toast.makeText(context, "请输入关键词", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The mask is hidden again in showColumnData, whatever the outcome.
                llSearchLoading.setVisibility(View.VISIBLE);
                presenter.search(keyword, parentColumnId);
                break;
            case R.id.bt_searchcolumn_clearbt://清除关键字

                // Only the input text is cleared; the result list keeps showing the last search.
                etKeyWord.setText(null);
                break;
        }
    }

    @Override
    protected void initData() {
        Account account = getAccount();
        if (account != null) {
            Account.MemberEntity memberEntity = account.getMember();
            if (memberEntity != null) {
                userId = memberEntity.getUid();
                nickname = memberEntity.getNickname();
            }
        }
        deviceId = DeviceUtils.getDeviceId(context);
    }

    @Override
    protected void initPresenter() {
        //初始化presenter
        presenter = new ColumnSubscribePresenter(context, application);
        // The activity is registered twice: once as the data view for search results and once as
        // the item view for subscribe and unsubscribe outcomes.
        presenter.attachView(SearchDiscoveryColumnActivity.this);
        presenter.setSearchColumnView(SearchDiscoveryColumnActivity.this);

        /*点击软键盘上的搜索键触发搜索*/
        etKeyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the default handling for them still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = etKeyWord.getText().toString();
                    if (keyword == null || (keyword != null && keyword.length() <= 0)) {
                        Toast.makeText(context, "请输入关键词", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    llSearchLoading.setVisibility(View.VISIBLE);
                    presenter.search(keyword, parentColumnId);
                    return true;
                }
                return false;
            }
        });
    }

    //展示搜索结果接口
    @Override
    public void showColumnData(ArrayList<Column> searchResultColumns) {
        //隐藏软键盘
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(SearchDiscoveryColumnActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The keyboard is hidden only when some view holds focus, and the loading mask is cleared
        // for results and empty outcomes alike.
        llSearchLoading.setVisibility(View.GONE);
        if (searchResultColumns != null && searchResultColumns.size() > 0) {
            // On reuse the new list, the listener and the user details are set again before
            // notifyDataSetChanged redraws the rows.
            if (adapter == null) {
                adapter = new SearchColumnAdapter(application, context, searchResultColumns);
                adapter.setListener(presenter);
                adapter.setExtraInfo(userId, nickname, deviceId);
                lvSearchResult.setAdapter(adapter);
            } else {
                adapter.setColumns(searchResultColumns);
                adapter.setListener(presenter);
                adapter.setExtraInfo(userId, nickname, deviceId);
                adapter.notifyDataSetChanged();
            }
            llSearchNoResult.setVisibility(View.GONE);
        } else {
            // The earlier results are emptied out of the list under the no-result layout.
            if (adapter != null) {
                // For example, a search with five results followed by one with none empties the
                // list and shows the no-result layout. If no adapter exists yet, there is nothing
                // to clear.
                adapter.setColumns(new ArrayList<Column>());
                adapter.notifyDataSetChanged();
            }
            llSearchNoResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initExtras(Bundle extras) {
        if (extras != null) {
            parentColumnId = extras.getInt("theParentColumnId", -1);
        }

    }

    @Override
    protected String getTitleText() {
        return "搜索";
    }

    //订阅、取消订阅结果回调
    @Override
    public void onItemAction(String type, Column tempColumn, HashMap<String, String> resultMap) {
        // A null or empty map shows "request failed". A map without a "success" key shows nothing.
        // A "success" value other than exactly "true" shows the failure toast for the action type.
        // Only "true" changes the shared list.
        if (resultMap != null && resultMap.size() > 0) {
            if (resultMap.containsKey("success")) {
                String successStr = resultMap.get("success");
                if (StringUtils.isBlank(successStr) || !"true".equals(successStr)) {
                    if ("Add".equals(type)) {
                        ToastUtils.show(context, "订阅失败，请重试");
                    } else if ("Cancle".equals(type)) {
                        ToastUtils.show(context, "取消订阅失败，请重试");
                    }

                } else {
                    if ("Add".equals(type)) {
                        ToastUtils.show(context, "订阅成功");
                        LogUtil.logInfo(tag, "onPostExecute: tempColumn:" + tempColumn);
                        // This is the same list object that NewsDiscoveryFragment stored on the
                        // application. notifyDataSetChanged redraws the rows so each one can show
                        // its new subscription state.
                        application.subscribeColumns.add(tempColumn);
                        adapter.notifyDataSetChanged();
                    } else if ("Cancle".equals(type)) {
                        ToastUtils.show(context, "取消订阅成功");
                        LogUtil.logInfo(tag, "onPostExecute: tempColumn:" + tempColumn);
                        // Removal matches the column with Column.equals. Only the first equal
                        // entry is removed.
                        application.subscribeColumns.remove(tempColumn);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            ToastUtils.show(context, "请求失败");
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_column;
    }

    @Override
    public void showMessage(String s) {
        // Presenter messages are shown as plain toasts.
        ToastUtils.show(context, s);
    }
}
