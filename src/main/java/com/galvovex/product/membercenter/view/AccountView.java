/*
 * Callbacks for the profile screen: loading state, the result of saving the profile, the bound
 * third-party accounts, general messages, and the refresh after logout.
 */
package com.galvovex.product.membercenter.view;

/**
 * The profile screen driven by ThirdPartyPresenter.
 */
public interface AccountView {

    void showLoading();

    void hideLoading();

    /**
     * The profile was saved; message is shown to the user.
     */
    void showProfileResult(String message);

    /**
     * Raw reply listing the bound third-party accounts (value.&lt;provider&gt;.oid).
     */
    void showBindInfo(String response);

    /**
     * Any other text to show, apart from the profile-save result.
     */
    void showMessage(String message);

    /**
     * The device was unbound from the member (logout) and the column permission reloaded.
     */
    void refreshMessageColumn();
}
