/*
 * Turns sign-up details into a form, posts it to the server off the main thread and hands the
 * trimmed reply back to the view on the handler's thread. buildJoinParams makes the map that join
 * then sends. The view sees onLoadingShow before the request starts, then onLoadingHide and
 * onJoinResult once it ends.
 */
package com.galvovex.product.mvp.presenter;

import android.os.Handler;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.download.HttpUtils;
import com.galvovex.product.mvp.view.JoinView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs the reader up for an activity: a form POST to {serverUrl}joinActivity on a background
 * thread, whose reply reaches the view through the screen's handler.
 */
public class JoinPresenter {

    private JoinView view;
    /**
     * The view's end-of-request calls are posted here, so they run on this handler's thread.
     */
    private Handler handler;

    public JoinPresenter(JoinView view, Handler handler) {
        this.view = view;
        this.handler = handler;
    }

    /** The form of a sign-up for the activity articleId. */
    public HashMap<String, String> buildJoinParams(int articleId, String userId, String userName, String name,
                                                   String phone, String deviceId, String headUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", String.valueOf(articleId));
        params.put("userId", userId);
        params.put("userName", userName);
        params.put("name", name);
        params.put("phone", phone);
        params.put("deviceId", deviceId);
        params.put("headUrl", headUrl);
        return params;
    }

    /** Sends the sign-up; the view gets onLoadingShow, then onLoadingHide and onJoinResult. */
    public void join(HashMap<String, String> params) {
        // Built on the caller's thread. The order of the fields follows the HashMap's iteration,
        // not the order they were put in.
        final ArrayList<NameValuePair> form = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        view.onLoadingShow();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = new HttpUtils().postForm(ReaderApplication.serverUrl + "joinActivity", form);
                // A missing reply becomes an empty string, and surrounding whitespace is trimmed,
                // so a reply of true followed by a newline reaches the view as "true".
                final String result = reply == null ? "" : reply.trim();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onLoadingHide();
                        view.onJoinResult(result);
                    }
                });
            }
        }).start();
    }
}
