/*
 * Loads the member's questions for one column in pages from MemberCenterService, tagging each
 * request with the application's siteId. loadRefresh and loadMore set the refreshing and
 * loadingMore flags before requesting. onSuccess parses the JSON array with Gson and uses those
 * flags to replace the view's list or extend it. cancel clears the view and cancels the stored
 * call, and the null checks in each callback then turn late responses into no-ops.
 */
package com.galvovex.product.membercenter.presenter;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.membercenter.view.QuestionsView;
import com.galvovex.product.memberCenter.beans.MyQuestion;
import com.galvovex.product.welcome.presenter.BasePresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;

public class QuestionsPresenter implements BasePresenter, ResponseCallback<String> {
    private String columnId;
    private QuestionsView view;
    private ReaderApplication application;
    private Call request = null;
    //用作区分是下拉刷新型的请求，还是加载更多型的请求
    boolean refreshing = false;
    boolean loadingMore = false;

    public QuestionsPresenter(Context context, ReaderApplication application, QuestionsView view, String columnId) {
        this.application = application;
        this.view = view;
        this.columnId = columnId;
    }

    public void loadRefresh(int page, int type) {
        refreshing = true;
        loadingMore = false;
        // Only the refresh Call is kept in request. cancel can therefore stop a refresh in flight
        // but not a load-more request, whose Call is not stored.
        request = MemberCenterService.getInstance().getMyQuestions(page, columnId, type, this, ReaderApplication.siteId + "");
    }

    public void cancel() {
        if (view != null) view = null;
        if (request != null) request.cancel();
    }

    @Override
    public void onStart() {
        if (view != null) {
            view.showLoading();
            view.onLoadStart(refreshing, loadingMore);
        }
    }

    @Override
    public void start() {
        //重新加载
        loadRefresh(0, 0);
    }

    @Override
    public void onFail(String err) {
        if (view != null) {
            view.showError(err);
            view.hideLoading();
        }
    }

    @Override
    public void onSuccess(String response) {
        Type listType = new TypeToken<ArrayList<MyQuestion>>() {
        }.getType();
        ArrayList<MyQuestion> list = new Gson().fromJson(response, listType);

        if (view != null) {
            // Exactly 20 items means another page may exist; any other count, including 0, ends
            // paging.
            if (list.size() == 20) {
                view.setHasMore(true, 0);
            } else {
                view.setHasMore(false, 0);
            }
        }

        // refreshing and loadingMore are always set to opposite values, so exactly one of these
        // branches runs for a response that follows a load call.
        if (refreshing) {
            if (view != null) {
                view.setRefreshData(list);
                view.hideLoading();
            }
        }
        if (loadingMore) {
            if (view != null) {
                view.addMoreData(list);
                view.hideLoading();
            }
        }
    }

    /**
     * 加载更多
     *
     * @param page
     * @param type
     */
    public void loadMore(int page, int type) {
        refreshing = false;
        loadingMore = true;
        MemberCenterService.getInstance().getMyQuestions(page, columnId, type, this, ReaderApplication.siteId + "");
    }
}
