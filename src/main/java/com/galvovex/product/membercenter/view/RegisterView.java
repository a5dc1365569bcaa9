/*
 * Calls the registration logic makes on its screen while a sign-up is sent and once it has
 * succeeded or failed.
 */
package com.galvovex.product.membercenter.view;

import com.galvovex.product.memberCenter.beans.Account;

/**
 * The registration screen driven by RegisterPresenter.
 */
public interface RegisterView {

    void showSubmitting();

    /**
     * Puts the SMS-code row back to its starting state, so a new code can be asked for.
     */
    void resetForm();

    void hideLoading();

    void showErrorMessage(String message);

    void onRegisterSuccess(Account account);
}
