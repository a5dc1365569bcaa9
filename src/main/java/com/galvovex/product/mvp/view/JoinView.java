package com.galvovex.product.mvp.view;

/**
 * The screen that signs the reader up for an activity (JoinPresenter).
 */
public interface JoinView {

    /** The server's reply: "true" signed up, "false" refused, "" when no reply came. */
    void onJoinResult(String result);

    /** The sign-up request has started. */
    void onLoadingShow();

    /** The sign-up request has ended. */
    void onLoadingHide();
}
