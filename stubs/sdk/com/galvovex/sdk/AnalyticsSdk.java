// Stand-in for the maker's analytics client (com.galvovex.sdk.AnalyticsSdk), which no registry serves.
package com.galvovex.sdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Analytics client for the gateway at {@link #gateway}. Every submit*Event posts a form to
 * gateway + "/event" with "event" (its name), appId, devId and the event's fields; events go out
 * one after another on a background thread and their replies are ignored. queryValue and
 * getKeywords GET gateway + "/queryValue" and gateway + "/keywords" and block until the reply,
 * so they must be called off the main thread. Set the static fields before the first call.
 */
public class AnalyticsSdk {

    private static final String TAG = "AnalyticsSdk";
    private static final int TIMEOUT_MS = 10000;

    public static Context context;
    public static String appId;
    public static String devId;
    /** The gateway's base address, with or without a trailing "/". */
    public static String gateway;

    private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    public void submitLeaveEvent(String uid, String column, String articleId, String separator) {
        submit("leave", "uid", uid, "column", column, "articleId", articleId, "separator", separator);
    }

    public void submitShareEvent(String uid, String column, String articleId, String separator) {
        submit("share", "uid", uid, "column", column, "articleId", articleId, "separator", separator);
    }

    public void submitViewEvent(String uid, String column, String articleId, String separator) {
        submit("view", "uid", uid, "column", column, "articleId", articleId, "separator", separator);
    }

    public void submitCommentEvent(String uid, String column, String articleId, String separator) {
        submit("comment", "uid", uid, "column", column, "articleId", articleId, "separator", separator);
    }

    public void submitCollectEvent(String uid, String column, String articleId, String separator) {
        submit("collect", "uid", uid, "column", column, "articleId", articleId, "separator", separator);
    }

    public void submitAppCloseEvent(String uid) {
        submit("appClose", "uid", uid);
    }

    /**
     * bid is the business id of the page the click came from ("" for lists); abTest names the
     * test group.
     */
    public void submitClickEvent(String uid, String column, String articleId, String bid, String abTest, String separator) {
        submit("click", "uid", uid, "column", column, "articleId", articleId, "bid", bid, "abTest", abTest,
                "separator", separator);
    }

    public void submitAppInitEvent(String uid, String appVersion, String appVersionName) {
        submit("appInit", "uid", uid, "appVersion", appVersion, "appVersionName", appVersionName);
    }

    public void submitColumnClickEvent(String uid, String column, String separator) {
        submit("columnClick", "uid", uid, "column", column, "separator", separator);
    }

    /**
     * position is the article's place in the shown list.
     */
    public void submitRecommendShowEvent(String uid, String articleId, String column, String bid, String position,
                                         String abTest, String separator, String debug) {
        submit("recommendShow", "uid", uid, "articleId", articleId, "column", column, "bid", bid,
                "position", position, "abTest", abTest, "separator", separator, "debug", debug);
    }

    /**
     * The gateway's value for the keywords in that column; "" when the gateway cannot be reached.
     */
    public String queryValue(String uid, String keywords, String bid, String column) {
        return get("queryValue", "appId", appId, "devId", devId, "uid", uid, "keywords", keywords, "bid", bid,
                "column", column);
    }

    /**
     * The gateway's keywords as JSON text ({"Data":{...}}); "" when the gateway cannot be reached.
     */
    public String getKeywords(String appId, String bid, boolean debug) {
        return get("keywords", "appId", appId, "devId", devId, "bid", bid, "debug", String.valueOf(debug));
    }

    private void submit(String event, String... fields) {
        String[] all = new String[fields.length + 6];
        all[0] = "event";
        all[1] = event;
        all[2] = "appId";
        all[3] = appId;
        all[4] = "devId";
        all[5] = devId;
        System.arraycopy(fields, 0, all, 6, fields.length);
        final String url = url("event");
        final String form = encode(all);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(url);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    Log.d(TAG, "event " + form + " -> " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.w(TAG, "event not sent: " + form, e);
                }
            }
        });
    }

    private String get(String path, String... fields) {
        String url = url(path) + "?" + encode(fields);
        try {
            HttpURLConnection connection = open(url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "no reply from " + url, e);
            return "";
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String url(String path) {
        return gateway.endsWith("/") ? gateway + path : gateway + "/" + path;
    }

    /**
     * name=value pairs, UTF-8 URL-encoded; a null value is sent as "".
     */
    private static String encode(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
