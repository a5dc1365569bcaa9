/*
 * The input bar is created in onViewCreated, after the superclass's onViewCreated has run
 * initViewsAndEvents, and it is closed in onDestroyView. postComment combines the reply target
 * from sendComment (comment id, news id and type, kept in fields) with the fragment's arguments.
 * After a successful post the target goes back to the news itself. The one-shot refreshing flag
 * then triggers onRefresh.
 */
package com.galvovex.product.base;

import android.os.Bundle;
import android.view.View;

import com.galvovex.product.R;
import com.galvovex.product.comment.presenter.CommentAdapterHelper;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.util.ToastUtils;

/**
 * Base of the comment list fragments. After initViewsAndEvents it makes the comment input
 * (inputHelper) and calls initPresenter. sendComment aims the input at a comment to reply to;
 * what the user sends is posted through commentAdapterHelper (which the subclass creates) for the
 * fragment's arguments (newsid, source, sourceType, type, isPdf), and with setRefreshing(true) the
 * list reloads (onRefresh) once it is posted.
 */
public abstract class CommentBaseFragment extends BaseLazyFragment {

    /** Posts the comments; the subclass creates it. */
    protected CommentAdapterHelper commentAdapterHelper;
    /** The comment input. */
    protected CommentInputDialog inputHelper;

    /**
     * Reply target set by sendComment. A comment id of 0 and null news id and type mean a
     * top-level comment on the news named in the arguments.
     */
    private int replyCommentId;
    private String replyNewsId;
    private String replyType;
    private boolean refreshing;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new bar is made for each view, so sendComment and setRefreshing only work once a view
        // exists.
        inputHelper = new CommentInputDialog(activity, new CommentInputDialog.OnSendListener() {
            @Override
            public void onSend(String text) {
                postComment(text);
            }
        });
        inputHelper.setHint(getString(R.string.comment_hint));
        // Runs after the bar exists, so presenters may aim it at once.
        initPresenter();
    }

    /** Creates the presenters and starts loading; the views are set up. */
    protected void initPresenter() {
    }

    /** Loads the comment list again. */
    public abstract void onRefresh();

    /**
     * Aims the input at comment commentId of news newsId (a reply of the given type to replyTo,
     * named in the input's hint); the user then writes and sends it.
     */
    public void sendComment(int commentId, String newsId, String type, String replyTo) {
        this.replyCommentId = commentId;
        this.replyNewsId = newsId;
        this.replyType = type;
        // The hint names the person being answered, through the comment_reply_hint format.
        inputHelper.setHint(getString(R.string.comment_reply_hint, replyTo));
    }

    /** Whether the list reloads (onRefresh) once the comment from the input is posted. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    private void postComment(String text) {
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        // The reply news id is a string that is parsed here, so a non-numeric value throws
        // NumberFormatException. sendComment(12, "345", "1", name) posts to news 345 with type 1
        // and parent 12.
        int newsId = replyNewsId != null ? Integer.parseInt(replyNewsId) : arguments.getInt("newsid");
        int type = replyType != null ? Integer.parseInt(replyType) : arguments.getInt("type");
        int source = arguments.getInt("source");
        // Computed before isPdf forces source to 3, so sourceType keeps the arguments' original
        // source.
        String sourceType = arguments.getString("sourceType", String.valueOf(source));
        if (arguments.getBoolean("isPdf", false)) {
            source = 3;
        }
        // replyCommentId is sent as the parent id: 0 for a top-level comment.
        commentAdapterHelper.sendComment(newsId, source, sourceType, type, replyCommentId, text,
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String body) {
                        // Any body other than "true" is a failure; the text and the reply target
                        // stay for a retry.
                        if (!"true".equals(body)) {
                            ToastUtils.show(context, getString(R.string.comment_fail));
                            return;
                        }
                        ToastUtils.show(context, getString(R.string.comment_success));
                        // These reset the target to the news from the arguments and put back the
                        // plain hint.
                        replyCommentId = 0;
                        replyNewsId = null;
                        replyType = null;
                        inputHelper.setHint(getString(R.string.comment_hint));
                        inputHelper.clear();
                        inputHelper.dismiss();
                        if (refreshing) {
                            // Cleared first, so only the post right after setRefreshing(true)
                            // reloads the list.
                            refreshing = false;
                            onRefresh();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        // On a network failure the bar, text and reply target are kept as they
                        // were.
                        ToastUtils.show(context, getString(R.string.comment_fail));
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // The bar is closed before the view goes away, because a new one is made with the next
        // view.
        inputHelper.dismiss();
        super.onDestroyView();
    }
}
