package com.galvovex.product.newsdetail.callback;

/**
* 回调显示页面ui
*/
public interface PageCallback {
    /**
     * UI hooks for a page: loading toggle, error text, and showing new data.
     */
    public void setLoading(boolean isLoading);
    public void showErrorMessage(String message);
    public void showNewData();
}
