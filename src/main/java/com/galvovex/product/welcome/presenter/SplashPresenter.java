/*
 * Adds stop() to BasePresenter's start() for the splash screen presenter.
 */
package com.galvovex.product.welcome.presenter;

/**
 * The start screen's presenter: start() loads the config, stop() ends the work.
 */
public interface SplashPresenter extends BasePresenter {
    void stop();
}
