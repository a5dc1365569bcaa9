package com.galvovex.product.newsdetail.callback;

/**
* 回调显示页面ui
*/
public interface LoadCallback<T> {
    /**
     * T is the type of data delivered when a load succeeds.
     */
    public void onDataLoaded(T data);
    public void onFailure(boolean b,Throwable e);
    public void setRefreshing(boolean b);
    public void setLoadingMore(boolean b);
    public void showMessage(String message);
}
