/*
 * Builds a discuss POST form from a comment's fields and from the account the application holds.
 * It hands that form and the caller's callback to the shared PostRequestClient, and the server's
 * answer goes straight to that callback. Both constructors keep only the ReaderApplication, which
 * is read again on every send, so logging in or out between sends changes who the sender is.
 */
package com.galvovex.product.comment.presenter;

import android.app.Activity;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.CommentBaseActivity;
import com.galvovex.product.base.CommentBaseFragment;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.network.http.client.PostRequestClient;

import java.util.HashMap;

/**
 * Posts the comments and replies of a comment screen to the news server (discuss), as the
 * signed-in member or, with no one signed in, anonymously (userID "0").
 */
public class CommentAdapterHelper {

    private final ReaderApplication application;

    public CommentAdapterHelper(CommentBaseActivity activity, ReaderApplication application) {
        this.application = application;
    }

    public CommentAdapterHelper(CommentBaseFragment fragment, Activity activity) {
        // Casts the activity's Application, so that Application must be a ReaderApplication.
        this.application = (ReaderApplication) activity.getApplication();
    }

    /**
     * Posts content as a comment on news newsId, or as a reply to comment parentId when that is
     * above 0. The server answers "true" when it took the comment.
     */
    public void sendComment(int newsId, int source, String sourceType, int type, int parentId, String content,
                            ResponseCallback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("newsId", String.valueOf(newsId));
        params.put("content", content);
        params.put("source", String.valueOf(source));
        params.put("sourceType", sourceType);
        params.put("type", String.valueOf(type));
        // The account is read at send time. A member-less account is sent the same way as a
        // logged-out user.
        Account account = application.getAccount();
        if (account != null && account.getMember() != null) {
            params.put("userID", account.getMember().getUid());
            params.put("userName", account.getMember().getNickname());
        } else {
            // An anonymous comment is sent with no userName.
            params.put("userID", "0");
        }
        // When parentId is 0 or below, parentID is left out and the post goes on the news item
        // itself instead of as a reply.
        if (parentId > 0) {
            params.put("parentID", String.valueOf(parentId));
        }
        PostRequestClient.getInstance().post(ReaderApplication.serverUrl + "discuss", params, callback);
    }
}
