/*
 * Two sources feed a post: the comment bar, created once the screen is created, sends its text to
 * postComment, and postComment reads the post's fields from commentBundle if one was set, else
 * from startExtras. setReplyMode changes both the bar's hint and whether parentID is sent. The
 * screen must assign commentHelper before the user can send. The bar is closed in onDestroy.
 */
package com.galvovex.product.base;

import android.os.Bundle;

import com.galvovex.product.R;
import com.galvovex.product.comment.presenter.CommentAdapterHelper;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.util.ToastUtils;

/**
 * Base of the screens with a comment bar (article, video, live room). commentDialog.show() opens
 * the bar; what the user sends is posted through commentHelper (which the screen creates) for the
 * comment bundle: the one given to setCommentBundle, else the screen's own extras. Bundle keys:
 * newsid, source, sourceType (default: source), type, isPdf (PDF comments go as source 3) and, in
 * reply mode, parentID. With isItemComment the comment goes to the live item commentItemPosition.
 */
public abstract class CommentBaseActivity extends BaseActivity {

    /** Posts the comments; the screen creates it. */
    protected CommentAdapterHelper commentHelper;
    /** The comment bar. */
    protected CommentInputDialog commentDialog;
    /** The id of the live item that the next comment is about, when isItemComment. */
    protected int commentItemPosition;
    protected boolean isItemComment;
    /** The article's font size step (-5, 0, 5, 10) and the one just picked. */
    protected int currentFontSize;
    protected int selectedFontSize;

    private Bundle commentBundle;
    private boolean replyMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so setReplyMode and setHint calls need onCreate to have
        // run first.
        commentDialog = new CommentInputDialog(this, new CommentInputDialog.OnSendListener() {
            @Override
            public void onSend(String text) {
                postComment(text);
            }
        });
        commentDialog.setHint(getString(R.string.comment_hint));
    }

    /** The news the comment bar posts for (see the class comment for the keys). */
    public void setCommentBundle(Bundle bundle) {
        this.commentBundle = bundle;
    }

    /** Reply mode: the comment goes as a reply to the bundle's parentID. */
    public void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
        commentDialog.setHint(getString(replyMode ? R.string.comment_reply_hint_plain : R.string.comment_hint));
    }

    private void postComment(final String text) {
        // A bundle passed to setCommentBundle takes over from the extras for every later post
        // until it is replaced.
        Bundle bundle = commentBundle != null ? commentBundle : startExtras;
        // An item comment uses commentItemPosition as the news id and ignores newsid.
        int newsId = isItemComment ? commentItemPosition : bundle.getInt("newsid");
        int source = bundle.getInt("source");
        // Read before the isPdf override, so a PDF with source 2 and no sourceType posts source 3
        // with sourceType "2".
        String sourceType = bundle.getString("sourceType", String.valueOf(source));
        if (bundle.getBoolean("isPdf", false)) {
            source = 3;
        }
        // Outside reply mode the parent is 0. replyMode stays on after a post until
        // setReplyMode(false).
        int parentId = replyMode ? bundle.getInt("parentID") : 0;
        commentHelper.sendComment(newsId, source, sourceType, bundle.getInt("type"), parentId, text,
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String body) {
                        // Only a body of exactly "true" counts as success; any other body keeps
                        // the text in the bar so it can be sent again.
                        if ("true".equals(body)) {
                            ToastUtils.show(context, getString(R.string.comment_success));
                            // Success turns item mode off, so the next comment goes to the
                            // bundle's newsid unless the screen sets isItemComment again.
                            isItemComment = false;
                            commentDialog.clear();
                            commentDialog.dismiss();
                        } else {
                            ToastUtils.show(context, getString(R.string.comment_fail));
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        // A failed request also keeps the bar open with its text.
                        ToastUtils.show(context, getString(R.string.comment_fail));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The bar is closed before the screen is torn down, so its window does not outlive the
        // activity.
        commentDialog.dismiss();
        super.onDestroy();
    }
}
