/*
 * Shows one comment's replies from the JSON that CommentActivity hands over, and keeps the reply
 * target fixed to that comment. initViews builds the ReplyAdapter from topDiscuss and puts
 * parentID into the comment bundle once, so every send from the bar is a reply to topComment.
 * After the bar closes, reload fetches the news item's comments again, and onRepliesLoaded swaps
 * in the fresh replies of the matching comment.
 */
package com.galvovex.product.comment.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.base.CommentBaseActivity;
import com.galvovex.product.comment.adapter.ReplyAdapter;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.comment.presenter.CommentAdapterHelper;
import com.galvovex.product.comment.presenter.CommentPresenter;
import com.galvovex.product.comment.view.CommentView;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A comment's reply thread: the news (image, title) with the comment on top, its replies below
 * (ReplyAdapter, which praises and reports). The bar at the bottom writes a reply (login needed
 * unless the site allows anonymous comments); the thread reloads when the bar closes.
 * <p>
 * Extras: comment (the comment as JSON, with its replies in topDiscuss), newsid, source, sourceType,
 * type, isPdf, imageUrl, title, as CommentActivity has them.
 */
public class CommentReplyActivity extends CommentBaseActivity implements CommentView {

    /** The thread's comment is looked up again among this many of the news item's newest comments. */
    private static final int LOOKUP_COUNT = 1000;

    @Bind(R.id.reply_list)
    ListView replyList;

    private Comment topComment;
    private int newsId;
    private int source;
    private int type;
    private String imageUrl;
    private String title;
    private boolean showAnonymous;

    private CommentPresenter presenter;
    private ReplyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_reply;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.comment_reply_title);
    }

    @Override
    protected void initExtras(Bundle extras) {
        // The comment extra is parsed once here; later reloads match on its id.
        topComment = new Gson().fromJson(extras.getString("comment"), Comment.class);
        newsId = extras.getInt("newsid");
        source = extras.getInt("source", 0);
        if (extras.getBoolean("isPdf", false)) {
            // Same isPdf rule as CommentActivity, so the reload asks for the same source the list
            // came from.
            source = 3;
        }
        type = extras.getInt("type");
        imageUrl = extras.getString("imageUrl");
        title = extras.getString("title");
    }

    @Override
    protected void initPresenter() {
        presenter = new CommentPresenter(this);
        presenter.init();
        commentHelper = new CommentAdapterHelper(this, application);
    }

    @Override
    protected void initViews() {
        ConfigResponse.SiteConfig siteConfig = application.siteConfig;
        if (siteConfig != null && siteConfig.getDiscuss() != null) {
            showAnonymous = siteConfig.getDiscuss().isShowAnonymous();
        }
        // A comment with no topDiscuss starts with an empty reply list instead of null.
        adapter = new ReplyAdapter(this, replies(topComment), topComment, imageUrl, title);
        replyList.setAdapter(adapter);

        Bundle bundle = new Bundle(getIntent().getExtras());
        bundle.putInt("parentID", topComment.getId());
        // Unlike in CommentActivity, this bundle is never cleared on dismiss, so it stays for the
        // life of the screen.
        setCommentBundle(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The comment bar exists once the base's onCreate is done; the thread reloads when it closes.
        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reloads after a cancel as well as after a send.
                reload();
            }
        });
    }

    private static ArrayList<Comment> replies(Comment comment) {
        return comment.getTopDiscuss() != null ? comment.getTopDiscuss() : new ArrayList<Comment>();
    }

    @OnClick(R.id.comment_write)
    void onWriteClick() {
        if (!showAnonymous && getAccount() == null) {
            ToastUtils.show(context, "请先登录");
            startActivity(new Intent(context, NewLoginActivity.class));
            return;
        }
        // Reply mode is set on every open, and the hint names the thread's author.
        setReplyMode(true);
        commentDialog.setHint(getString(R.string.comment_reply_hint, topComment.getUserName()));
        commentDialog.show();
    }

    /** Loads the news item's comments again → onRepliesLoaded. */
    private void reload() {
        // Unlike CommentActivity's first page, the reload goes out under the signed-in member's
        // uid when there is one.
        String uid = account != null && account.getMember() != null ? account.getMember().getUid() : "0";
        // Offset 0 and count LOOKUP_COUNT: the thread's comment is found only while it is among
        // that many newest comments.
        presenter.requestComments(CommentPresenter.buildRequestUrl(newsId, type, uid, 0, LOOKUP_COUNT, source));
    }

    // ---- CommentView ----

    /** Shows the replies the thread's comment now has. */
    @Override
    public void onRepliesLoaded(ArrayList<Comment> comments) {
        // If no comment matches, the loop ends without touching the adapter and the old replies
        // stay.
        for (Comment comment : comments) {
            // Matches by id. The first match wins, and its topDiscuss, or an empty list, replaces
            // the adapter's replies.
            if (comment.getId() == topComment.getId()) {
                adapter.setComments(replies(comment));
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void setHasMore(boolean hasMore, String lastId) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void onCommentError(String msg) {
        // Reload failures show the generic loading_error; msg is ignored.
        ToastUtils.show(context, getString(R.string.loading_error));
    }

    @Override
    public void onCommentsLoaded(ArrayList<Comment> comments) {
    }

    @Override
    public void onCommentsAppended(ArrayList<Comment> comments) {
    }

    @Override
    protected void onDestroy() {
        // The bar closes with the screen; that must not reload the thread.
        commentDialog.setOnDismissListener(null);
        presenter.detachView();
        super.onDestroy();
    }
}
