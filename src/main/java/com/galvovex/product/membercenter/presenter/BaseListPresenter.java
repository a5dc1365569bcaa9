/*
 * Base for paged list screens: subclasses supply loadPage, refresh and loadNextPage set pageIndex
 * before calling it, and the loaders report back through onStart, onSuccess and onFail, which
 * drive the shared ListLoadView. The constructor copies uid and userId from the signed-in account.
 * onSuccess reads pageIndex to choose between replacing the list on page 0 and appending to it on
 * later pages.
 */
package com.galvovex.product.membercenter.presenter;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.membercenter.view.ListLoadView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.List;

public abstract class BaseListPresenter implements BasePresenter, ResponseCallback<List> {
    ListLoadView view;
    public Context context;
    public ReaderApplication application;
    /**
     * Reset by refresh() and advanced by loadNextPage() before the request, so onSuccess sees the
     * page that was asked for; a failed next page steps it back, so that page is asked for again.
     */
    int pageIndex = 0;
    /**
     * Both ids stay "0" when there is no account; when there is one, the constructor calls
     * getMember() on it directly, so that account must carry a member.
     */
    public String userId = "0";
    public String uid = "0";

    public BaseListPresenter(Context context, ListLoadView listLoadView, ReaderApplication application) {
        this.view = listLoadView;
        this.context = context;
        this.application = application;
        Account account = application.getAccount();
        if (account != null) {
            uid = account.getMember().getUid();
            userId = account.getMember().getUserid();
        }
    }


    @Override
    public void onSuccess(List list) {
        view.hideLoading();
        // A null list always goes to addListData(null), whatever the page, while an empty first
        // page shows the empty state instead. Example: pageIndex 0 with 0 items calls showEmpty,
        // but pageIndex 2 with 0 items still goes to addListData.
        if (list != null) {
            if (pageIndex == 0) {
                if (list != null && list.size() > 0) {
                    view.setListData(list);
                } else {
                    view.showEmpty();
                }
            } else {
                view.addListData(list);
            }

        } else {
            view.addListData(null);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void onStart() {
        view.showLoading();
    }

    /**
     * 列表加载失败
     *
     * @param list
     */
    @Override
    public void onFail(List list) {
        if (pageIndex > 0) {
            pageIndex--;
        }
        view.hideLoading();
        // showEmpty runs after a failure on any page, not only the first, once loading is hidden.
        view.showEmpty();
    }

    /**
     * 刷新
     */
    public void refresh() {
        pageIndex = 0;
        loadPage(pageIndex);
    }

    /**
     * 上拉加载更多，加载下个page集合
     */
    public void loadNextPage() {
        pageIndex++;
        loadPage(pageIndex);
    }

    protected abstract void loadPage(int page);
}
