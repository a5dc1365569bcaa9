/*
 * Shows a list of offline-downloaded articles handed over in the extras. initData reads the column
 * name, falling back to a fixed title, and a serialized list of string maps, then gives the list
 * to OfflineDownloadArticlesAdapter for the ListView. initExtras must run before initData, because
 * initData reads the stored bundle.
 */
package com.galvovex.product.memberCenter.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.memberCenter.adapter.OfflineDownloadArticlesAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class OfflineDownloadMoreActivity extends BaseActivity {
    @Bind(R.id.tv_home_title)
    TextView tvHomeTitle;
    @Bind(R.id.offline_more_list)
    ListView listView;
    private Bundle arguments;

    private OfflineDownloadArticlesAdapter adapter;
    private ArrayList<HashMap<String, String>> list;

    @Override
    protected void initExtras(Bundle extras) {
        arguments = extras;
    }

    @Override
    protected void initData() {
        String columnName = arguments.getString("columnName", "离线下载");
        tvHomeTitle.setText(columnName);
        // Unchecked cast: the extra stored under "list" must be an ArrayList of HashMap<String,
        // String>.
        list = (ArrayList<HashMap<String, String>>) arguments.getSerializable("list");
        adapter = new OfflineDownloadArticlesAdapter(context, list, true);
        listView.setAdapter(adapter);
    }

    /**
     * Returns null; the visible title is set on tvHomeTitle in initData from the column name.
     */
    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.offline_download_more_acitivty;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

}
