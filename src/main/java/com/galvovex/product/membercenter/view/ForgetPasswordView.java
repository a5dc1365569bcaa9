/*
 * Single callback for the reset-password result, success or failure.
 */
package com.galvovex.product.membercenter.view;

/**
 * The reset-password screen: only learns whether the reset succeeded.
 */
public interface ForgetPasswordView {

    void onForgetPasswordResult(boolean success);
}
