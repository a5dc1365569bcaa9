/*
 * The same callbacks as LoginView, kept as a separate type for OtherLoginPresenter, which handles
 * both phone-and-password and third-party account logins.
 */
package com.galvovex.product.membercenter.view;

import com.galvovex.product.memberCenter.beans.Account;

/**
 * A screen that logs in with a phone and password or a third-party account through
 * OtherLoginPresenter.
 */
public interface LoginView2 {

    void showLoading();

    void hideLoading();

    void showError(String message);

    /**
     * The parsed reply; isLoginOthers is true when it answers a third-party login.
     */
    void onLoginResult(Account account, boolean isLoginOthers);
}
