/*
 * Supplies the member-center screen with its menu columns and score link. start shows loading,
 * then parses the bundled asset membercenter.js into a ColumnsResponse. It clears the score
 * column, records one column in the application and the cache, and hands the columns to the view.
 * loadUserColumns separately resolves a score URL for the member's uid on an AsyncTask and passes
 * it, or null, to showScoreColumn.
 */
package com.galvovex.product.membercenter.presenter;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.membercenter.view.ColumnsView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.StringUtil;
import com.galvovex.product.welcome.beans.ColumnsResponse;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ColumnsPresenter implements BasePresenter {
    private Context context;
    private ColumnsView view;
    public CacheManager cache;
    private ReaderApplication application;

    public ColumnsPresenter(Context context, ColumnsView view, ReaderApplication application, Column column) {
        this.context = context;
        this.view = view;
        this.application = application;
        cache = CacheManager.getInstance(ReaderApplication.appContext);
    }

    /**
     * 初始化asset文件里面的栏目
     */
    public void loadAssetColumns() {
        // 将asset栏目加载出来
        AssetManager am = context.getAssets();
        String newsCateJson = null;
        try {
            InputStream inputStream = am.open("membercenter.js");
            // available() is taken as the whole file size, and a single read fills the buffer; an
            // IOException is only printed, which leaves newsCateJson null for the parse below.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            newsCateJson = new String(buffer, "utf8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If columnsResponse or its columns are null, neither showColumns nor hideLoading is
        // reached, so the loading state that start set stays on.
        ColumnsResponse columnsResponse = JsonUtil.fromJson(newsCateJson, ColumnsResponse.class);
        if (columnsResponse != null) {
            view.showScoreColumn(null);
            ArrayList<Column> columns = columnsResponse.columns;
            if (columns != null) {
                saveMessageTreeColumn(columns);
                view.showColumns(columnsResponse.columns);
                view.hideLoading();
            }
        }
    }

    /**
     * 初始化积分栏目
     */
    public void loadUserColumns() {
        Account account = application.getAccount();
        String uid = "0";
        // A missing account or member throws inside the try, and uid stays "0"; "0" is not blank,
        // so the background lookup still runs with it.
        try {
            uid = account.getMember().getUid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isBlank(uid)) {
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return ReaderHelper.getScoreUrl("xy", params[0]);
                }

                @Override
                protected void onPostExecute(String result) {
                    if (StringUtil.isEmpty(result)) {
                        view.showScoreColumn(null);
                    } else {
                        view.showScoreColumn(result);
                    }
                }
            }.execute(uid);
        } else {
            view.showScoreColumn(null);
        }
    }

    @Override
    public void start() {
        view.showLoading();
        //加载本地栏目
        loadAssetColumns();
    }

    /**
     * 保存消息中心二级菜单的columnid
     */
    private void saveMessageTreeColumn(ArrayList<Column> columns) {
        // Only the first column with style index 301 is stored, because the break skips any later
        // match. When none matches, messageColumn and the cached id keep their earlier values.
        for (Column column : columns) {
            if (301 == column.getColumnStyleIndex()) {
                application.messageColumn = column;
                cache.put("messageTreeColumnId", column.getColumnId());
                break;
            }
        }
    }
}
