/*
 * Callbacks for the change-password screen: loading state and error text.
 */
package com.galvovex.product.membercenter.view;

/**
 * The change-password screen driven by ChangePasswordPresenter.
 */
public interface ChangePasswordView {

    void showLoading();

    void hideLoading();

    void showError(String message);
}
