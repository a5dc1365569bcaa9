/*
 * Declares the single start() call that every presenter here implements.
 */
package com.galvovex.product.welcome.presenter;

/**
 * Common presenter contract: start() begins the presenter's first load.
 */
public interface BasePresenter {

    void start();
}
