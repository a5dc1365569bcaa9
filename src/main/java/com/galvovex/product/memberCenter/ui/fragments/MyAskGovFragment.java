/*
 * Lists the user's ask-government questions. MyAskGovPresenter loads the pages, and a
 * MemberListAdapter shows only each question's title. A tap starts the article page directly with
 * the question object, instead of going through openArticle.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.galvovex.product.R;
import com.galvovex.product.askgov.bean.AskGovBean;
import com.galvovex.product.memberCenter.adapter.MemberListAdapter;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.membercenter.presenter.MyAskGovPresenter;
import com.galvovex.product.newsdetail.NewsDetailService;

/**
 * The user's ask-government questions (我的问政).
 */
public class MyAskGovFragment extends BaseListFragment {

    @Override
    protected BaseAdapter createAdapter() {
        return new MemberListAdapter<AskGovBean>(context, items) {
            @Override
            protected void bindRow(RowHolder holder, AskGovBean item) {
                // Only the title is shown; the abstract and time slots get empty strings.
                holder.show(item.getTitle(), "", "");
            }
        };
    }

    @Override
    protected BaseListPresenter createPresenter() {
        return new MyAskGovPresenter(context, this, application);
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_member_list;
    }

    @Override
    public String getEmptyText() {
        return "暂无问政";
    }

    /** Opens the question in the article page, as the ask-government list does. */
    @Override
    protected void openItem(Object item) {
        Intent intent = new Intent(context, NewsDetailService.NewsDetailActivity.class);
        // The page receives the whole AskGovBean as an extra, so the bean must stay a type an
        // Intent can carry.
        intent.putExtra("askGovBean", (AskGovBean) item);
        // The article type is fixed at "0" for every question.
        intent.putExtra("articleType", "0");
        // column comes from the base fragment and is passed on unchanged.
        intent.putExtra("column", column);
        startActivity(intent);
    }
}
