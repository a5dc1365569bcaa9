/*
 * Deprecated presenter for a paged list of the member's comments. loadRefresh and loadMore set the
 * refreshing and loadingMore flags, and onSuccess reads them to decide whether the parsed
 * MyComment list replaces the view's data or extends it. cancel drops the view and cancels request
 * when one is stored. Every callback checks the view for null, so responses that arrive after
 * cancel reach no view.
 */
package com.galvovex.product.membercenter.presenter;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.membercenter.view.CommentsView;
import com.galvovex.product.memberCenter.beans.MyComment;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.ArrayList;

import retrofit2.Call;

@Deprecated
public class CommentsPresenter implements BasePresenter, ResponseCallback<String> {
    private CommentsView view;
    private Call request = null;
    //用作区分是下拉刷新型的请求，还是加载更多型的请求
    boolean refreshing = false;
    boolean loadingMore = false;

    public CommentsPresenter(Context context, ReaderApplication application, CommentsView view, String columnId) {
        this.view = view;
    }

    public void loadRefresh(int page, int type) {
        refreshing = true;
        loadingMore = false;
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
        MyComment columnResponse = MyComment.objectFromData(response);

        ArrayList<MyComment.ListEntity> list = (ArrayList<MyComment.ListEntity>) columnResponse.getList();

        if (view != null) {
            // Exactly 20 items is taken to mean another page may follow; 19 or 21 items both
            // report that there is no more.
            if (list.size() == 20) {
                view.setHasMore(true, 0);
            } else {
                view.setHasMore(false, 0);
            }
        }

        // The paired flags mean at most one of these branches runs. Before any load call neither
        // flag is set, so the parsed list reaches neither setRefreshData nor addMoreData.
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

    public void loadMore(int page, int type) {
        refreshing = false;
        loadingMore = true;
    }
}
