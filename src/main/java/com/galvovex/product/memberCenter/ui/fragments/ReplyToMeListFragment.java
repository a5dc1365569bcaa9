/*
 * Lists replies other users made to the user's comments. ReplyToMePresenter loads
 * MyComment.ListEntity pages, and each row shows who replied and what, the comment answered, and
 * the time. A tap opens the commented article, as in the own-comment list.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.widget.BaseAdapter;

import com.galvovex.product.R;
import com.galvovex.product.memberCenter.adapter.MemberListAdapter;
import com.galvovex.product.memberCenter.beans.MyComment;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.membercenter.presenter.ReplyToMePresenter;

/**
 * Replies to the user's comments (评论我的): who replied and what, the comment answered, the time.
 */
public class ReplyToMeListFragment extends BaseListFragment {

    @Override
    protected BaseAdapter createAdapter() {
        return new MemberListAdapter<MyComment.ListEntity>(context, items) {
            @Override
            protected void bindRow(RowHolder holder, MyComment.ListEntity item) {
                // The heading joins name and reply with a full-width colon, e.g. "reader" replying
                // "thanks" shows "reader：thanks"; the body comes from getInfo(), so every reply is
                // expected to carry info.
                holder.show(item.getUserName() + "：" + item.getContent(), item.getInfo().getParentContent(), item.getCreated());
            }
        };
    }

    @Override
    protected BaseListPresenter createPresenter() {
        return new ReplyToMePresenter(context, this, application);
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_member_list;
    }

    @Override
    public String getEmptyText() {
        return "暂无回复";
    }

    @Override
    protected void openItem(Object item) {
        // The cast is unchecked; entries must be MyComment.ListEntity.
        MyComment.ListEntity reply = (MyComment.ListEntity) item;
        openCommented(reply.getNewsId(), reply.getArticleType(), reply.getArticleTitle());
    }
}
