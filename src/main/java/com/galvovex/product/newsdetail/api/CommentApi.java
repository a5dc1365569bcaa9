/*
 * Builds comment requests and passes them to PostRequestClient, which runs them and calls back.
 * Posting sends only the text in the body, while list reads are GETs whose offset and count come
 * from the caller's paging.
 */
package com.galvovex.product.newsdetail.api;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.network.http.client.PostRequestClient;

import java.util.HashMap;

/**
 * Comment calls of the article page: post a comment and read comment lists (JSON arrays, newest
 * first) from the comment server. Replies reach the callback as text, on the main thread.
 */
public class CommentApi {
    /**
     * Double-checked singleton; it keeps no state of its own.
     */
    private static volatile CommentApi instance;

    private CommentApi() {
    }

    public static CommentApi getInstance() {
        if (instance == null) {
            synchronized (CommentApi.class) {
                if (instance == null) {
                    instance = new CommentApi();
                }
            }
        }
        return instance;
    }

    /**
     * POSTs content to the full url, whose query names the item (newsId, source, userID ...).
     */
    public void submitComment(String url, String content, ResponseCallback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The only form field; everything else rides in url.
        params.put("content", content);
        PostRequestClient.getInstance().post(url, params, callback);
    }

    /**
     * GETs the newest top comments of newsId.
     */
    public void loadComments(String newsId, String dataStamp, int top, ResponseCallback<String> callback) {
        // Offset 0 and count top, so top 3 gives the newest three.
        PostRequestClient.getInstance().request(commentsUrl(newsId, dataStamp, 0, top), callback);
    }

    /**
     * GETs page page (from 0) of pageSize comments of newsId.
     */
    public void loadCommentPage(String newsId, String dataStamp, int page, int pageSize, ResponseCallback<String> callback) {
        // Offset is page × pageSize: page 2 of size 20 asks for offset 40, count 20.
        PostRequestClient.getInstance().request(commentsUrl(newsId, dataStamp, page * pageSize, pageSize), callback);
    }

    private static String commentsUrl(String newsId, String dataStamp, int offset, int count) {
        // Values go into the query as given, without encoding.
        return ReaderApplication.getInstance().commentServerUrl + "getComments?newsId=" + newsId
                + "&dataStamp=" + dataStamp + "&offset=" + offset + "&count=" + count;
    }
}
