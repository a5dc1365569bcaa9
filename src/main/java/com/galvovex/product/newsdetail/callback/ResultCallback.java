/*
 * Hooks the detail presenter drives: a start signal for each request kind, then a status map, an
 * info map, or a submit's success flag.
 */
package com.galvovex.product.newsdetail.callback;

import java.util.HashMap;

/**
 * 回调结果
 */
public interface ResultCallback {
    public void showSubmitting();
    public void showStatusLoading();
    public void showLoading();
    public void onStatusLoaded(HashMap<String, String> m);
    public void onInfoLoaded(HashMap<String, String> m);
    public void onResult(Boolean isSuccess);
}
