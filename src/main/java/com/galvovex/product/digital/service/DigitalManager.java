/*
 * A lazily created singleton that turns the getPaperLayouts reply into an EPaperLayoutResponse,
 * for callers that want a parsed object rather than raw JSON. getInstance uses double-checked
 * locking on the volatile instance, so only one is created across threads.
 */
package com.galvovex.product.digital.service;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.epaper.bean.EPaperLayoutResponse;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Loads e-paper data from the news server.
 */
public class DigitalManager {
    private static volatile DigitalManager instance;

    private DigitalManager() {
    }

    public static DigitalManager getInstance() {
        if (instance == null) {
            synchronized (DigitalManager.class) {
                if (instance == null) {
                    instance = new DigitalManager();
                }
            }
        }
        return instance;
    }

    /**
     * GETs the layouts of paper layoutId's issue of date yyyyMMdd. A missing issue (or a reply that
     * is not a layout list) calls onFail with null.
     */
    public void loadEpaperLayout(String layoutId, String yyyyMMdd, final ResponseCallback<EPaperLayoutResponse> callback) {
        // Builds the same paper-id, colon and date form of dateStr that EpaperPresenter.loadIssue
        // accepts.
        String url = ReaderApplication.serverUrl + "getPaperLayouts?type=1&dateStr=" + layoutId + ":" + yyyyMMdd;
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                // onStart is passed straight through, so the caller can show progress.
                callback.onStart();
            }

            @Override
            public void onSuccess(String body) {
                EPaperLayoutResponse response;
                try {
                    // A body with bad syntax ends as a failure instead of an exception thrown out
                    // of the callback.
                    response = new Gson().fromJson(body, EPaperLayoutResponse.class);
                } catch (JsonParseException e) {
                    response = null;
                }
                // Gson returns null for an empty body, and an object without layouts leaves the
                // field null; both count as a missing issue.
                if (response != null && response.layouts != null) {
                    callback.onSuccess(response);
                } else {
                    callback.onFail(null);
                }
            }

            @Override
            public void onFail(String msg) {
                // The transport's message is dropped; callers learn only that the load failed.
                callback.onFail(null);
            }
        });
    }
}
