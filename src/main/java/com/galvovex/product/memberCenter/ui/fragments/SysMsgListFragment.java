/*
 * Lists the site's messages. SysMsgPresenter loads them a page at a time as string maps, and each
 * row shows the map's title, content and created values. Unlike the other member lists, it does
 * not override openItem.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.widget.BaseAdapter;

import com.galvovex.product.R;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.memberCenter.adapter.MemberListAdapter;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.membercenter.presenter.SysMsgPresenter;

import java.util.HashMap;

/**
 * The site's messages (通知): title, text and time.
 */
public class SysMsgListFragment extends BaseListFragment {

    @Override
    protected BaseAdapter createAdapter() {
        return new MemberListAdapter<HashMap<String, String>>(context, items) {
            @Override
            protected void bindRow(RowHolder holder, HashMap<String, String> item) {
                // Values are read by key through MapUtils, because the rows are HashMap<String,
                // String> rather than beans.
                holder.show(MapUtils.getString(item, "title"), MapUtils.getString(item, "content"), MapUtils.getString(item, "created"));
            }
        };
    }

    @Override
    protected BaseListPresenter createPresenter() {
        return new SysMsgPresenter(context, this, application);
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_member_list;
    }

    @Override
    public String getEmptyText() {
        return "暂无通知";
    }
}
