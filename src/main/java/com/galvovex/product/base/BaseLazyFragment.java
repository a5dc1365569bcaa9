/*
 * Two private flags drive the visibility hooks. isPrepared says whether the views exist, and
 * isFirstVisible separates the first showing from later ones. setUserVisibleHint can arrive before
 * the views exist, as a pager does, and then it is ignored. onActivityCreated catches up by
 * checking the current hint. The static className and the context, activity and application fields
 * are filled in the attach and create steps, before any hook runs.
 */
package com.galvovex.product.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.memberCenter.beans.Account;

/**
 * Base of the app's fragments. onCreate hands the arguments (an empty Bundle when there are none)
 * to parseArguments; onCreateView inflates getLayoutId() and binds it (ButterKnife); onViewCreated
 * calls initViewsAndEvents. As the page becomes shown (setUserVisibleHint, or at
 * onActivityCreated for a page that is shown already) it calls onFirstUserVisible the first time
 * and onUserVisible after that; onUserInvisible when a page that has been shown is hidden.
 */
public abstract class BaseLazyFragment extends Fragment {

    public static String TAG_LOG = "BaseLazyFragment";
    /** Simple class name of the fragment created last. */
    public static String className;

    protected Context context;
    protected Activity activity;
    protected ReaderApplication application;

    /** The views exist (between onActivityCreated and onDestroyView). */
    private boolean isPrepared;
    /**
     * Never set back to true, not even in onDestroyView, so a pager page whose view is rebuilt
     * gets onUserVisible, not a second onFirstUserVisible.
     */
    private boolean isFirstVisible = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
        // The application object must be a ReaderApplication, or this cast throws
        // ClassCastException.
        this.application = (ReaderApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = getClass().getSimpleName();
        Bundle arguments = getArguments();
        // A fragment made without arguments still gets a Bundle, so overrides need no null check.
        parseArguments(arguments != null ? arguments : new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewsAndEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on, hint changes dispatch; a hint that came earlier is caught up by the check
        // just below.
        isPrepared = true;
        if (getUserVisibleHint()) {
            dispatchUserVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the views exist, or after onDestroyView, the hint is only stored by super and no
        // hook runs.
        if (!isPrepared) {
            return;
        }
        if (isVisibleToUser) {
            dispatchUserVisible();
        } else if (!isFirstVisible) {
            onUserInvisible();
        }
    }

    private void dispatchUserVisible() {
        if (isFirstVisible) {
            isFirstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before the bindings are released, so hooks stop firing while the view is gone.
        isPrepared = false;
        ButterKnife.unbind(this);
    }

    /** The signed-in account, or null. */
    public Account getAccount() {
        // Needs onAttach to have run, since application is set there.
        return application.getAccount();
    }

    // ---- hooks ----

    /** The fragment's layout. */
    protected abstract int getLayoutId();

    /** Receives the arguments (an empty Bundle when there are none) before the view is made. */
    protected void parseArguments(Bundle arguments) {
    }

    /** Sets up the bound views. */
    protected void initViewsAndEvents() {
    }

    /** The page is shown for the first time: start loading. */
    protected void onFirstUserVisible() {
    }

    /** The page is shown again. */
    protected void onUserVisible() {
    }

    /** The page, shown before, is hidden. */
    protected void onUserInvisible() {
    }
}
