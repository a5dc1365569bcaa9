/*
 * Adds to BaseLazyFragment the cache manager and the signed-in account, and default BaseView
 * behaviour: loading indicators do nothing, and errors and messages appear as toasts.
 */
package com.galvovex.product.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.galvovex.product.contract.base.BaseView;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.ToastUtils;

/**
 * Base of the content fragments: the cache, the account and the BaseView defaults on top of
 * BaseLazyFragment's hooks.
 */
public abstract class BaseFragment extends BaseLazyFragment implements BaseView {

    protected CacheManager cache;
    /** The signed-in account when the fragment was created, or null. */
    protected Account account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate because BaseLazyFragment.onCreate calls
        // parseArguments, so an override can already use cache and account; context comes from
        // onAttach, which runs first.
        cache = CacheManager.getInstance(context);
        // Read once per fragment instance, so a later sign-in or sign-out is not seen here until
        // the fragment is created again.
        account = getAccount();
        super.onCreate(savedInstanceState);
    }

    /** The manager for the pages this fragment hosts (its child fragments). */
    protected FragmentManager getPagerFragmentManager() {
        return getChildFragmentManager();
    }

    // ---- BaseView defaults ----

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError(String errString) {
        // Errors and plain messages look the same: a toast.
        showMessage(errString);
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(context, message);
    }

    /** The loading ended without a result. */
    @Override
    public void dismiss() {
        // Routed through hideLoading, so a subclass that overrides hideLoading covers both
        // endings.
        hideLoading();
    }
}
