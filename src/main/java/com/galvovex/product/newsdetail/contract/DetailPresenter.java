/*
 * Defines a one-method contract that takes no view or callback, so an implementer must already
 * hold whatever it reports to when start() runs.
 */
package com.galvovex.product.newsdetail.contract;

/**
 * Presenter of a detail screen: start() loads what the screen shows.
 */
public interface DetailPresenter {

    void start();
}
