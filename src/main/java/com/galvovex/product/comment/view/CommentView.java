/*
 * Callbacks CommentPresenter makes into a screen once its requests answer. Each screen fills in
 * only the ones its own requests lead to and leaves the rest empty.
 */
package com.galvovex.product.comment.view;

import com.galvovex.product.comment.bean.Comment;

import java.util.ArrayList;

/**
 * A comment list screen, filled by CommentPresenter.
 */
public interface CommentView {
    /**
     * Whether another page may follow; lastId is the id of the last comment loaded ("" when none).
     */
    void setHasMore(boolean hasMore, String lastId);

    void hideProgress();

    /**
     * Called from loadComments as the request starts, before any answer.
     */
    void showLoading();

    void onCommentError(String msg);

    /**
     * A page loaded by CommentPresenter.loadComments.
     */
    void onCommentsLoaded(ArrayList<Comment> comments);

    void onCommentsAppended(ArrayList<Comment> comments);

    /**
     * The comments loaded by CommentPresenter.requestComments.
     */
    void onRepliesLoaded(ArrayList<Comment> comments);
}
