/*
 * Declares shared view callbacks for loading state, errors, messages, and dismissal.
 */
package com.galvovex.product.contract.base;

// 视图接口的定义及功能
public interface BaseView {
    void showLoading();

    void showError(String errString);

    void hideLoading();

    void showMessage(String message);

    void dismiss();
}
