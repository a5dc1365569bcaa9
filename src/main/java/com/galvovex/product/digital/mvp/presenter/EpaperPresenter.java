/*
 * Holds one attached EpaperView and loads issues for it through the static loadIssue; the e-paper
 * fragments also call loadIssue directly with their own callbacks. attachView has to come before
 * loadData, which uses the view at once. detachView nulls the view, and the reply callbacks check
 * for null, so a reply that comes after detaching is dropped.
 */
package com.galvovex.product.digital.mvp.presenter;

import android.text.TextUtils;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.epaper.bean.EPaperLayoutResponse;
import com.galvovex.product.digital.mvp.view.EpaperView;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.google.gson.Gson;

/**
 * Loads an e-paper issue (getPaperLayouts) for the e-paper screen.
 */
public class EpaperPresenter implements Presenter<EpaperView> {

    private EpaperView view;

    @Override
    public void attachView(EpaperView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Loads the issue dateStr names (see loadIssue). The view gets its layouts, then the layout tab
     * when the issue has page pictures, otherwise the list tab. A failed load only ends the
     * loading.
     */
    @Override
    public void loadData(int type, String dateStr) {
        // Used without a null check: loadData needs a view to be attached.
        view.setLoading(true);
        loadIssue(type, dateStr, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                if (view == null) {
                    return;
                }
                view.setLoading(false);
                // The body is mapped to EPaperLayoutResponse here, while the fragments parse the
                // same reply as raw JSON.
                EPaperLayoutResponse response = new Gson().fromJson(body, EPaperLayoutResponse.class);
                view.loadLayouts(response);
                // Only the first layout's picUrl decides: a picture there selects tab 1, while an
                // empty layouts list or a missing picture selects tab 0.
                boolean hasPictures = response.layouts != null && !response.layouts.isEmpty()
                        && !TextUtils.isEmpty(response.layouts.get(0).picUrl);
                view.switchTab(response, hasPictures ? 1 : 0);
            }

            @Override
            public void onFail(String message) {
                if (view != null) {
                    view.setLoading(false);
                }
            }
        });
    }

    /**
     * GETs one issue: dateStr "" is the newest issue of the first paper, "yyyyMMdd" that day's of
     * the first paper, "&lt;paperId&gt;:yyyyMMdd" that paper's. The reply is the issue's JSON (paperId,
     * paperName, charge, date, version, layouts); a missing issue fails.
     */
    public static void loadIssue(int type, String dateStr, ResponseCallback<String> callback) {
        // type is sent as given; the e-paper fragments pass 1.
        PostRequestClient.getInstance().request(ReaderApplication.serverUrl + "getPaperLayouts?type=" + type
                + "&dateStr=" + dateStr, callback);
    }
}
