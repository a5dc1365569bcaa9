/*
 * Lists the comments of a live item page by page and lets the user reply to one. CommentPresenter
 * fetches the data and calls back into the CommentView methods here. initPresenter starts the
 * first load, pull-to-refresh resets the offset and reloads, and reaching the bottom asks for the
 * next page starting at the current list size. The isRefreshing flag decides whether results
 * replace or extend the comments list that LiveCommentAdapter displays, and isLoadingMore allows
 * only one next-page request at a time.
 */
package com.galvovex.product.newsdetail;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseLazyFragment;
import com.galvovex.product.base.CommentBaseFragment;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.comment.presenter.CommentAdapterHelper;
import com.galvovex.product.comment.presenter.CommentPresenter;
import com.galvovex.product.comment.view.CommentView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.newsdetail.adapter.LiveCommentAdapter;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.FooterView;
import com.galvovex.product.widget.ListViewOfNews;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 直播评论页
 */

public class LiveCommentListFragment extends CommentBaseFragment implements ListViewOfNews.OnRefreshListener,
        ListViewOfNews.OnGetBottomListener, CommentView, LiveCommentAdapter.OnCommentClickListener {

    @Bind(R.id.tv_no_data)
    TextView nodataTextView;
    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar contentInitProgressbar;
    @Bind(R.id.comment_list)
    ListViewOfNews lvCommentList;

    private int pageSize = 20;
    private int type;
    private int pageOffset;
    private Account account;
    private String uid = "";
    /**
     * Passed to every URL builder; parseArguments sets it from the arguments or forces it for PDF
     * comments.
     */
    private int source = 0;
    private int newsId;
    private LiveCommentAdapter adapter;
    private CommentPresenter presenter = null;
    private ArrayList<Comment> comments = new ArrayList<>();
    private boolean isLoaded = false;
    private boolean hasData = false;
    private boolean hasMore = false;
    /**
     * When true, the next onCommentsLoaded replaces the list; onLoadMore sets it false so pages
     * are appended instead.
     */
    private boolean isRefreshing = true;
    private boolean isLoadingMore = false;
    private boolean showProgress = false;
    private boolean isPdf;      //是否为PDF电子书评论
    private FooterView footerView = null;

    private void setFooterLoading(final boolean loading) {
        if (loading) {
            footerView.setTextView(context.getString(R.string.newslist_more_loading_text));
            // Adds the footer only when the list does not already report exactly one footer, so
            // repeated calls with true do not stack copies.
            if (lvCommentList.getFooterViewsCount() != 1)
                lvCommentList.addFooterView(footerView);
        } else {
            lvCommentList.removeFooterView(footerView);
        }
    }

    private void requestComments() {
        // Builds the request with the current pageOffset and user id; onRefresh calls it after
        // resetting the offset to 0.
        presenter.requestComments(CommentPresenter.buildRequestUrl(newsId, type, uid, pageOffset, 3, source));
    }

    private void loadComments() {
        // Builds the load URL from the presenter with pageSize and no offset or uid; results come
        // back through onCommentsLoaded.
        presenter.loadComments(presenter.buildLoadUrl(newsId, type, source, pageSize));
    }

    @Override
    public void setHasMore(boolean hasMore, String lastId) {
        this.hasMore = hasMore;
        // The footer follows the presenter's page flag: it shows a loading text while more pages
        // exist and is removed otherwise.
        setFooterLoading(hasMore);
    }

    @Override
    public void hideProgress() {
        contentInitProgressbar.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // The full-screen bar appears only once showProgress is set, which initPresenter does for
        // the first load; the footer spinner is shown every time.
        if (showProgress) {
            contentInitProgressbar.setVisibility(View.VISIBLE);
        }
        if (hasMore) {
            footerView.setTextView(context.getString(R.string.newslist_more_loading_text));
        }
        footerView.setProgressVisibility(View.VISIBLE);
    }

    @Override
    public void onCommentError(String msg) {
        // Stops the pull indicator and clears isLoadingMore so the next scroll to the bottom can
        // retry.
        lvCommentList.onRefreshComplete();
        isLoadingMore = false;
        ToastUtils.show(context, getString(R.string.loading_error));
    }

    @Override
    public void onLoadMore() {
        // Marks the coming result as an append, so onCommentsLoaded keeps the existing comments.
        isRefreshing = false;
        // For example, with 20 comments shown the next request starts at offset 20 and asks for
        // pageSize items. Nothing is sent while a page is still loading or after the presenter
        // reported no more pages.
        if (hasMore && !isLoadingMore) {
            isLoadingMore = true;
            pageOffset = comments.size();
            presenter.loadComments(CommentPresenter.buildRequestUrl(newsId, type, uid, pageOffset, pageSize, source));
        }
    }

    @Override
    public void onCommentsLoaded(ArrayList<Comment> arrayList) {
        lvCommentList.onRefreshComplete();
        hideProgress();
        // An empty result shows the no-data text only when nothing was loaded before, so an empty
        // later page leaves the list on screen.
        if (arrayList == null || arrayList.size() <= 0) {
            contentInitProgressbar.setVisibility(View.GONE);
            nodataTextView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            nodataTextView.setVisibility(View.GONE);
            // A refresh replaces the list; a next page is appended to it.
            if (isRefreshing)
                comments.clear();
            comments.addAll(arrayList);
            hasData = true;
            if (hasData && isLoaded) {
                LogUtil.logInfo(BaseLazyFragment.className, BaseLazyFragment.className + "AAA-getNomalCommentsData-0-" + comments.size());
                LogUtil.logInfo(BaseLazyFragment.className, BaseLazyFragment.className + "AAA-getNomalCommentsData-1-" + comments.size());
            }
        }
        if (isLoadingMore) {
            isLoadingMore = false;
        }
        // The adapter holds this same comments list, so notifying it is enough to redraw the new
        // contents.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentsAppended(ArrayList<Comment> arrayList) {
    }

    @Override
    public void onRepliesLoaded(ArrayList<Comment> arrayList) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_comment_list;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    protected void onFirstShow() {

    }

    @Override
    protected void initViewsAndEvents() {
        account = getAccount();
        // With no account, uid stays empty and the URL builders get an empty user id.
        if (account != null)
            uid = "" + account.getMember().getUid();

        // The footer is created once here and reused; setFooterLoading and showLoading rely on it
        // existing.
        footerView = new FooterView(context);
        footerView.setTextView(context.getString(R.string.newslist_more_text));
        footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footerView.setBackgroundResource(R.drawable.list_footer_view_bg);

        adapter = new LiveCommentAdapter(context, comments, this);
        lvCommentList.setAdapter(adapter);
        lvCommentList.setonRefreshListener(this);
        lvCommentList.setOnGetBottomListener(this);

        commentAdapterHelper = new CommentAdapterHelper(this, activity);

    }

    @Override
    protected void parseArguments(Bundle arguments) {
        newsId = arguments.getInt("newsid");
        arguments.getBoolean("canReply", true);
        isPdf = arguments.getBoolean("isPdf", false);
        source = arguments.getInt("source", 0);
        if (isPdf) {
            source = 3;//说明是电子书评论相关内容
        }
        type = arguments.getInt("type");
        arguments.getBoolean("isInput", false);
        arguments.getString("imageUrl");
        arguments.getString("title");
    }

    @Override
    protected void initPresenter() {
        isRefreshing = true;
        // isRefreshing and showProgress are set before the first load so that its result replaces
        // the list and the full-screen bar is shown.
        presenter = new CommentPresenter(this);
        presenter.init();

        showProgress = true;
        loadComments();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        isLoadingMore = false;
        // Resetting the offset and clearing isLoadingMore means an unfinished next-page load
        // cannot block later ones; both the request call and the load call are made.
        pageOffset = 0;
        requestComments();
        loadComments();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaches this view from the presenter and drops the reference.
        presenter.detachView();
        presenter = null;
    }

    @Override
    public void onCommentClick(Object object) {
        Comment comment = (Comment) object;
        String text = DeviceUtils.formatUserName(comment.getUserName()) + "";
        // Replies to the clicked comment by passing its id, this newsId as a string and the
        // formatted user name to sendComment, then flags refreshing and shows the input.
        sendComment(comment.getId(), newsId + "", "0", text);
        setRefreshing(true);
        inputHelper.show();
    }
}
