package com.galvovex.product.newsdetail.callback;

/**
* 回调显示页面ui
*/
public interface PageCallback {
    /**
     * UI hooks for an article's collect state: the state found, the reply of a collect toggle,
     * and the start of the state check.
     */
    public void showCollected(boolean collected);
    public void onCollectResult(String result);
    public void onCollectCheckStart();
}
