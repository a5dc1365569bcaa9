/*
 * Call attachView before loadData and detachView when the view goes; EpaperPresenter drops replies
 * that arrive after detaching.
 */
package com.galvovex.product.digital.mvp.presenter;

/**
 * Loads a screen's data for the view V attached to it.
 */
public interface Presenter<V> {

    void attachView(V view);

    /** The view is going away; nothing reaches it after this. */
    void detachView();

    /** Loads the data of this type that dateStr names (in the form the screen uses). */
    void loadData(int type, String dateStr);
}
