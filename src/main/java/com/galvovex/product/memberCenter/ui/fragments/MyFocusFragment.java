/*
 * Lists the authors the user follows. MyFocusPresenter loads FocusData pages, and each row shows
 * only the author's name. A tap opens MyFocusDetaileActivity with the chosen FocusData.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.galvovex.product.R;
import com.galvovex.product.memberCenter.adapter.MemberListAdapter;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.membercenter.presenter.MyFocusPresenter;
import com.galvovex.product.newsdetail.MyFocusDetaileActivity;
import com.galvovex.product.newsdetail.bean.FocusData;

/**
 * The authors the user follows (我的关注).
 */
public class MyFocusFragment extends BaseListFragment {

    @Override
    protected BaseAdapter createAdapter() {
        return new MemberListAdapter<FocusData>(context, items) {
            @Override
            protected void bindRow(RowHolder holder, FocusData item) {
                // Only the name is shown; the other two slots get empty strings.
                holder.show(item.getName(), "", "");
            }
        };
    }

    @Override
    protected BaseListPresenter createPresenter() {
        return new MyFocusPresenter(context, this, application);
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_member_list;
    }

    @Override
    public String getEmptyText() {
        return "暂无关注";
    }

    /** Opens the author's page. */
    @Override
    protected void openItem(Object item) {
        Intent intent = new Intent(context, MyFocusDetaileActivity.class);
        // The author travels under the extra key "current_focus_data", which must match the key
        // MyFocusDetaileActivity looks up.
        intent.putExtra("current_focus_data", (FocusData) item);
        startActivity(intent);
    }
}
