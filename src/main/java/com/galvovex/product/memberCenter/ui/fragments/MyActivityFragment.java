/*
 * Fills the member list screen from BaseListFragment with the activities the user joined.
 * createPresenter supplies MyActivityPresenter to load the pages. createAdapter shows each
 * ActivityBean as a MemberListAdapter row. openItem opens the tapped activity as an article.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.widget.BaseAdapter;

import com.galvovex.product.R;
import com.galvovex.product.campaign.bean.ActivityBean;
import com.galvovex.product.memberCenter.adapter.MemberListAdapter;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.membercenter.presenter.MyActivityPresenter;

/**
 * The activities the user joined (我的活动): title, abstract and publish time.
 */
public class MyActivityFragment extends BaseListFragment {

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter reads the fragment's items list, so every entry is expected to be an
        // ActivityBean as loaded by MyActivityPresenter.
        return new MemberListAdapter<ActivityBean>(context, items) {
            @Override
            protected void bindRow(RowHolder holder, ActivityBean item) {
                holder.show(item.getTitle(), item.getAttAbstract(), item.getPublishtime());
            }
        };
    }

    @Override
    protected BaseListPresenter createPresenter() {
        return new MyActivityPresenter(context, this, application);
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_member_list;
    }

    @Override
    public String getEmptyText() {
        return "暂无活动";
    }

    @Override
    protected void openItem(Object item) {
        // The cast is unchecked; an entry of another type throws here.
        ActivityBean activityBean = (ActivityBean) item;
        openArticle(activityBean.getFileId(), activityBean.getArticleType());
    }
}
