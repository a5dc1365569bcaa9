/*
 * Page UI hooks: deliver loaded data of type T, report a failure, switch refresh and load-more
 * indicators, and show a message.
 */
package com.galvovex.product.newsdetail.callback;

/**
* 回调显示页面ui
*/
public interface LoadCallback<T> {
    public void onDataLoaded(T data);
    public void onFailure(boolean showError,Throwable e);
    public void setRefreshing(boolean refreshing);
    public void setLoadingMore(boolean loadingMore);
    public void showMessage(String message);
}
