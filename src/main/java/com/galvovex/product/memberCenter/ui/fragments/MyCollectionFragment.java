/*
 * Lists the user's collections. MyCollectionPresenter turns each loaded item into a row of string
 * map entries, and CollectAdapter draws those rows. A tap opens the article named by the row's
 * fileId and articleType.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.widget.BaseAdapter;

import com.galvovex.product.R;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.memberCenter.adapter.CollectAdapter;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.membercenter.presenter.MyCollectionPresenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's collections (我的收藏).
 */
public class MyCollectionFragment extends BaseListFragment {

    @Override
    protected BaseAdapter createAdapter() {
        // CollectAdapter takes the activity and an ArrayList; the raw cast needs items to be an
        // ArrayList at run time.
        return new CollectAdapter(activity, (ArrayList) items);
    }

    @Override
    protected BaseListPresenter createPresenter() {
        return new MyCollectionPresenter(context, this, application);
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_member_list;
    }

    @Override
    public String getEmptyText() {
        return "暂无收藏";
    }

    @Override
    protected void openItem(Object item) {
        HashMap<String, String> row = (HashMap<String, String>) item;
        // fileId was stored as text by the presenter, so MapUtils.getInt reads it back as a
        // number.
        openArticle(MapUtils.getInt(row, "fileId"), MapUtils.getString(row, "articleType"));
    }
}
