/*
 * Lists the comments the user wrote. MyCommentPresenter loads MyComment.ListEntity pages, and each
 * row shows the commented article's title, the comment text and its creation time. A tap goes
 * through openCommented to what was commented.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.widget.BaseAdapter;

import com.galvovex.product.R;
import com.galvovex.product.memberCenter.adapter.MemberListAdapter;
import com.galvovex.product.memberCenter.beans.MyComment;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.membercenter.presenter.MyCommentPresenter;

/**
 * The user's comments (我的评论): the commented item's title, the comment and its time.
 */
public class MyCommentListFragment extends BaseListFragment {

    @Override
    protected BaseAdapter createAdapter() {
        return new MemberListAdapter<MyComment.ListEntity>(context, items) {
            @Override
            protected void bindRow(RowHolder holder, MyComment.ListEntity item) {
                // Row slots in order: heading, body, time.
                holder.show(item.getArticleTitle(), item.getContent(), item.getCreated());
            }
        };
    }

    @Override
    protected BaseListPresenter createPresenter() {
        return new MyCommentPresenter(context, this, application);
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_member_list;
    }

    @Override
    public String getEmptyText() {
        return "暂无评论";
    }

    @Override
    protected void openItem(Object item) {
        MyComment.ListEntity comment = (MyComment.ListEntity) item;
        // openCommented gets the id, type and title of the commented item, not the comment itself,
        // so the tap leads to that item.
        openCommented(comment.getNewsId(), comment.getArticleType(), comment.getArticleTitle());
    }
}
