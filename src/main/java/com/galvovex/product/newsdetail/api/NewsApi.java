/*
 * Wraps PostRequestClient for the detail screens: each method either POSTs a parameter map or GETs
 * a URL built by string concatenation, and hands the caller's ResponseCallback straight through.
 * NewsApi holds no state beyond its lazily created singleton. submit, loadStatus and loadInfo make
 * the same call and differ only in how the caller reads the reply. praise is the only method that
 * builds its own parameters and endpoint, from ReaderApplication.
 */
package com.galvovex.product.newsdetail.api;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.network.http.client.PostRequestClient;

import java.util.HashMap;

/**
 * Article calls of the detail screens: follow actions, the video detail, the comment count and the
 * article praise. Replies reach the callback as text, on the main thread.
 */
public class NewsApi {
    /**
     * volatile so that a thread which sees a non-null instance in the unlocked first check also
     * sees the finished constructor's writes, as double-checked locking requires.
     */
    private static volatile NewsApi instance;

    private NewsApi() {
    }

    public static NewsApi getInstance() {
        if (instance == null) {
            synchronized (NewsApi.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new NewsApi();
                }
            }
        }
        return instance;
    }

    /**
     * POSTs params to the full url; the reply is a bare true/false.
     */
    public void submit(String url, HashMap<String, String> params, ResponseCallback<String> callback) {
        PostRequestClient.getInstance().post(url, params, callback);
    }

    /**
     * POSTs params to the full url; the reply is a bare true/false or a JSON object.
     */
    public void loadStatus(String url, HashMap<String, String> params, ResponseCallback<String> callback) {
        PostRequestClient.getInstance().post(url, params, callback);
    }

    /**
     * POSTs params to the full url; the reply is a bare true/false or a JSON object.
     */
    public void loadInfo(String url, HashMap<String, String> params, ResponseCallback<String> callback) {
        PostRequestClient.getInstance().post(url, params, callback);
    }

    /**
     * GETs the detail JSON of video article newsId (serverUrl ends with "/").
     */
    public void loadVideoDetail(String serverUrl, int newsId, int columnId, ResponseCallback<String> callback) {
        // The ids are appended unencoded; e.g. a serverUrl ending in "api/", newsId 12 and
        // columnId 3 give "api/getArticleContent?fileId=12&columnId=3". A serverUrl without its
        // trailing slash would run into the path.
        PostRequestClient.getInstance().request(serverUrl + "getArticleContent?fileId=" + newsId + "&columnId=" + columnId, callback);
    }

    /**
     * GETs the number of comments of newsId under source, as plain text.
     */
    public void getCommentCount(String baseUrl, int newsId, int source, ResponseCallback<String> callback) {
        // baseUrl is used as given, so it needs the same trailing "/" as serverUrl in
        // loadVideoDetail; this goes through request(), not post().
        PostRequestClient.getInstance().request(baseUrl + "getCommentCount?newsId=" + newsId + "&source=" + source, callback);
    }

    /**
     * Praises article newsId for user uid ("0" when logged out); the reply is "true" when the
     * praise counted.
     */
    public void praise(String uid, String newsId, String sourceType, ResponseCallback<String> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", newsId);
        // type 0: an article (1 is a comment); eventType 1: praise
        params.put("type", "0");
        params.put("eventType", "1");
        params.put("userID", uid);
        params.put("sourceType", sourceType);
        // The int site id is sent as text, e.g. 7 becomes "7".
        params.put("siteID", "" + ReaderApplication.siteId);
        // Unlike the other calls, the endpoint is not taken from the caller: it is always
        // ReaderApplication.serverUrl plus "event".
        PostRequestClient.getInstance().post(ReaderApplication.serverUrl + "event", params, callback);
    }
}
