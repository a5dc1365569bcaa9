/*
 * Runs the paged comment list. CommentPresenter fetches each page and calls back through the
 * CommentView methods here, which either clear or extend the comments list the adapter shows,
 * depending on isRefreshing. Writing goes through the comment bar (commentDialog) and the helper
 * from CommentBaseActivity, and openInput picks between a comment and a reply by the bundle it
 * sets. Closing the bar clears that bundle and fetches the first page again, after a send and
 * after a cancel alike.
 */
package com.galvovex.product.comment.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.base.CommentBaseActivity;
import com.galvovex.product.comment.adapter.CommentAdapter;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.comment.presenter.CommentAdapterHelper;
import com.galvovex.product.comment.presenter.CommentPresenter;
import com.galvovex.product.comment.view.CommentView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.galvovex.product.widget.FooterView;
import com.galvovex.product.widget.ListViewOfNews;
import com.google.gson.Gson;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The comments of a news item, newest first, in pages: pull to refresh, load more at the bottom.
 * The bar at the bottom writes a comment, a row's "回复" a reply to it (login needed unless the
 * site allows anonymous comments); the list reloads when the comment bar closes. A row's replies
 * open in CommentReplyActivity.
 * <p>
 * Extras: newsid, source, sourceType, type, isPdf (PDF comments are source 3), isInput (open the
 * comment bar at once); imageUrl, title and the rest go on to the reply thread.
 */
public class CommentActivity extends CommentBaseActivity implements CommentView, ListViewOfNews.OnRefreshListener,
        ListViewOfNews.OnGetBottomListener, CommentAdapter.OnCommentActionListener {

    /**
     * Used on every load. A reply with exactly this many comments counts as a full page.
     */
    private static final int PAGE_SIZE = 20;

    @Bind(R.id.comment_list)
    ListViewOfNews commentList;
    @Bind(R.id.tv_no_data)
    TextView noDataView;
    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar progressBar;

    private int newsId;
    private int source;
    private int type;
    private boolean isInput;
    /**
     * Stays "0" when no one is signed in. Only load-more requests use it; the first page always
     * goes out as "0".
     */
    private String uid = "0";
    /**
     * False unless the site config allows anonymous comments, so a missing config means login is
     * required.
     */
    private boolean showAnonymous;

    private CommentPresenter presenter;
    private CommentAdapter adapter;
    private FooterView footerView;
    private final ArrayList<Comment> comments = new ArrayList<>();
    private boolean hasMore;
    /** The page asked for starts at 0: it replaces the list instead of adding to it. */
    private boolean isRefreshing = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.comment_title);
    }

    @Override
    protected void initExtras(Bundle extras) {
        newsId = extras.getInt("newsid");
        source = extras.getInt("source", 0);
        // isPdf overrides any source extra.
        if (extras.getBoolean("isPdf", false)) {
            source = 3;
        }
        type = extras.getInt("type");
        isInput = extras.getBoolean("isInput", false);
    }

    @Override
    protected void initPresenter() {
        presenter = new CommentPresenter(this);
        presenter.init();
        commentHelper = new CommentAdapterHelper(this, application);
    }

    @Override
    protected void initViews() {
        if (account != null && account.getMember() != null) {
            uid = account.getMember().getUid();
        }
        ConfigResponse.SiteConfig siteConfig = application.siteConfig;
        if (siteConfig != null && siteConfig.getDiscuss() != null) {
            showAnonymous = siteConfig.getDiscuss().isShowAnonymous();
        }
        footerView = new FooterView(context);
        footerView.setTextView(getString(R.string.newslist_more_text));
        footerView.setGravity(Gravity.CENTER);
        adapter = new CommentAdapter(this, comments, this);
        commentList.setAdapter(adapter);
        commentList.setonRefreshListener(this);
        commentList.setOnGetBottomListener(this);
    }

    @Override
    protected void initData() {
        progressBar.setVisibility(View.VISIBLE);
        // Shows the spinner here; the presenter's hideProgress hides it when the first page or an
        // error arrives.
        presenter.loadComments(presenter.buildLoadUrl(newsId, type, source, PAGE_SIZE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The comment bar exists once the base's onCreate is done; the list reloads when it closes,
        // so a comment or reply just sent shows.
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the reply target, so the next bar opened from the write button posts a
                // comment and not a reply to the last one.
                setCommentBundle(null);
                onRefresh();
            }
        });
        if (isInput) {
            openInput(null);
        }
    }

    /** Opens the comment bar: a comment on the news, or a reply to replyTo. */
    private void openInput(Comment replyTo) {
        Account current = getAccount();
        // With anonymous comments allowed, a logged-out user goes straight to the bar and the
        // helper then posts as user "0".
        if (!showAnonymous && current == null) {
            ToastUtils.show(context, "请先登录");
            startActivity(new Intent(context, NewLoginActivity.class));
            return;
        }
        if (replyTo != null) {
            // Copies the screen's extras, so the reply carries newsid, source and the rest, with
            // parentID added on top.
            Bundle bundle = new Bundle(getIntent().getExtras());
            bundle.putInt("parentID", replyTo.getId());
            setCommentBundle(bundle);
            setReplyMode(true);
            commentDialog.setHint(getString(R.string.comment_reply_hint, replyTo.getUserName()));
        } else {
            setReplyMode(false);
        }
        commentDialog.show();
    }

    @OnClick(R.id.comment_write)
    void onWriteClick() {
        openInput(null);
    }

    @Override
    public void onReply(Comment comment) {
        openInput(comment);
    }

    @Override
    public void onShowReplies(Comment comment) {
        Intent intent = new Intent(context, CommentReplyActivity.class);
        // Passes every extra of this screen on, so the reply thread gets the same newsid, source,
        // isPdf, imageUrl and title.
        intent.putExtras(getIntent());
        // The comment travels as JSON, with its replies in topDiscuss; CommentReplyActivity parses
        // it back with Gson.
        intent.putExtra("comment", new Gson().toJson(comment));
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Marks the coming page as a replacement. The list keeps its old rows until the answer
        // arrives.
        isRefreshing = true;
        presenter.loadComments(presenter.buildLoadUrl(newsId, type, source, PAGE_SIZE));
    }

    @Override
    public void onLoadMore() {
        // Nothing is requested while hasMore is false, for example before the first page answers
        // or after a short page.
        if (hasMore) {
            isRefreshing = false;
            footerView.setTextView(getString(R.string.newslist_more_loading_text));
            // The offset is the number of comments already shown: after one full page of 20, the
            // next request asks for offset 20, count 20.
            presenter.loadComments(CommentPresenter.buildRequestUrl(newsId, type, uid, comments.size(), PAGE_SIZE, source));
        }
    }

    // ---- CommentView ----

    @Override
    public void onCommentsLoaded(ArrayList<Comment> page) {
        commentList.onRefreshComplete();
        // A refresh throws away every page loaded so far; a load-more keeps them and appends.
        if (isRefreshing) {
            comments.clear();
        }
        comments.addAll(page);
        adapter.notifyDataSetChanged();
        // The empty-state text shows only when no comments are held after the merge.
        noDataView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHasMore(boolean hasMore, String lastId) {
        this.hasMore = hasMore;
        if (hasMore) {
            footerView.setTextView(getString(R.string.newslist_more_text));
            // Keeps the footer from being added a second time on each full page.
            if (commentList.getFooterViewsCount() == 0) {
                commentList.addFooterView(footerView);
            }
        } else {
            // Runs on every short page, whether or not the footer is present.
            commentList.removeFooterView(footerView);
        }
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCommentError(String msg) {
        commentList.onRefreshComplete();
        // msg is not shown; every failure gets the same loading_error text.
        ToastUtils.show(context, getString(R.string.loading_error));
    }

    @Override
    public void onCommentsAppended(ArrayList<Comment> page) {
    }

    @Override
    public void onRepliesLoaded(ArrayList<Comment> replies) {
    }

    @Override
    protected void onDestroy() {
        // The bar closes with the screen; that must not reload the list.
        commentDialog.setOnDismissListener(null);
        // Stops presenter answers from calling into the destroyed screen.
        presenter.detachView();
        super.onDestroy();
    }
}
