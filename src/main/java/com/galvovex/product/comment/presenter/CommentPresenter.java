/*
 * Builds getComments URLs, fetches them with PostRequestClient and turns each JSON body into a
 * Comment list for the attached CommentView. buildLoadUrl records the page size that loadComments
 * later checks against, so it must run before the loadComments it feeds. loadComments drives the
 * paged list: progress, the page itself and whether more may follow. requestComments hands the
 * whole list to onRepliesLoaded instead. Both drop answers that arrive after detachView.
 */
package com.galvovex.product.comment.presenter;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.comment.view.CommentView;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Loads comment lists (getComments, a JSON array of comments, newest first) for a CommentView.
 */
public class CommentPresenter {
    private CommentView view;
    /**
     * The page size of the last buildLoadUrl; a page that long means more may follow.
     */
    private int pageSize;

    public CommentPresenter(CommentView view) {
        this.view = view;
    }

    /**
     * Nothing to prepare; the view comes with the constructor.
     */
    public void init() {
    }

    /**
     * Replies that arrive after this no longer reach the view.
     */
    public void detachView() {
        view = null;
    }

    /**
     * The URL of comments [offset, offset + count) of item newsId, for user uid ("0" when logged
     * out).
     */
    public static String buildRequestUrl(int newsId, int type, String uid, int offset, int count, int source) {
        // Reads commentServerUrl from the application instance, while posting in
        // CommentAdapterHelper uses serverUrl. Example: newsId 5, type 1, uid "0", offset 20,
        // count 20, source 3 gives
        // …getComments?newsId=5&type=1&userID=0&offset=20&count=20&source=3.
        return ReaderApplication.getInstance().commentServerUrl + "getComments?newsId=" + newsId + "&type=" + type
                + "&userID=" + uid + "&offset=" + offset + "&count=" + count + "&source=" + source;
    }

    /**
     * The URL of the first pageSize comments of item newsId; loadComments then tells the view
     * whether more may follow.
     */
    public String buildLoadUrl(int newsId, int type, int source, int pageSize) {
        this.pageSize = pageSize;
        // The first page is always requested as user "0", whoever is signed in.
        return buildRequestUrl(newsId, type, "0", 0, pageSize, source);
    }

    /**
     * The comments of a getComments reply; empty when the reply is blank or not a comment array.
     */
    public static ArrayList<Comment> parseComments(String json) {
        ArrayList<Comment> comments = null;
        try {
            // Gson returns null instead of throwing for an empty body, hence the null check below.
            // A body that is JSON but not an array throws JsonParseException, of which
            // JsonSyntaxException is one kind.
            comments = new Gson().fromJson(json, new TypeToken<ArrayList<Comment>>() {
            }.getType());
        } catch (JsonParseException e) {
            comments = null;
        }
        return comments != null ? comments : new ArrayList<Comment>();
    }

    /**
     * GETs a page of comments → onCommentsLoaded, then setHasMore.
     */
    public void loadComments(String url) {
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public void onSuccess(String body) {
                if (view == null) {
                    return;
                }
                ArrayList<Comment> comments = parseComments(body);
                // hideProgress runs before onCommentsLoaded and setHasMore, so the spinner goes
                // away whatever the page holds.
                view.hideProgress();
                view.onCommentsLoaded(comments);
                String lastId = comments.isEmpty() ? "" : "" + comments.get(comments.size() - 1).getId();
                // A full page means more may follow. With pageSize 20, 20 comments set hasMore
                // true and 7 set it false, so an exactly full last page offers one more load,
                // which comes back empty. lastId is the last comment's id as text, or "" for an
                // empty page.
                view.setHasMore(comments.size() >= pageSize, lastId);
            }

            @Override
            public void onFail(String msg) {
                if (view == null) {
                    return;
                }
                view.hideProgress();
                view.onCommentError(msg);
            }
        });
    }

    /**
     * GETs the comments of url → onRepliesLoaded.
     */
    public void requestComments(String url) {
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                if (view != null) {
                    view.onRepliesLoaded(parseComments(body));
                }
            }

            @Override
            public void onFail(String msg) {
                if (view != null) {
                    view.onCommentError(msg);
                }
            }
        });
    }
}
