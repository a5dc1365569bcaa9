/*
 * Gives every screen one fixed creation order, shared helpers and swipe handling. context,
 * application, cache and account are set before any hook runs, and startExtras is never null, so
 * every hook can use them. The helpers read and write the cached login under the same key as
 * ReaderApplication, and keep read-news records through the content resolver. dispatchTouchEvent
 * passes touches to a gesture detector whose listener lets the page, then onSwipe, then swipe-back
 * claim a fling. BaseView callbacks default to toasts and no-ops that subclasses override.
 */
package com.galvovex.product.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.contract.base.BaseView;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.provider.NewsReadColumns;
import com.galvovex.product.provider.NewsReadProvider;
import com.galvovex.product.util.ToastUtils;

/**
 * Base of the app's screens. onCreate runs the hooks in this order: initExtras (the intent's
 * extras, or an empty Bundle), the window flags (isFullScreen, isTranslucentStatusBar),
 * setContentView(getLayoutId()) below the title bar when isToolbarEnabled(), ButterKnife.bind,
 * the title bar (getTitleText, hasBackButton), initPresenter, initViews, initData, and last
 * restoreState when there is a saved state.
 * <p>
 * A horizontal fling goes to onSwipe; when that does not use it and isSwipeBackEnabled(), a fling
 * to the right closes the screen. Flings starting where shouldInterceptTouch says so are left to
 * the page.
 */
public abstract class BaseActivity extends BaseAppCompatActivity implements BaseView {

    /** Horizontal travel (dp) that makes a fling a swipe. */
    private static final int SWIPE_MIN_DISTANCE_DP = 100;

    protected Context context;
    protected ReaderApplication application;
    protected CacheManager cache;
    /** The signed-in account when the screen was created, or null. */
    protected Account account;
    /**
     * Bound to the main looper, so Runnables posted from any thread run on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The Bundle handed to initExtras. */
    Bundle startExtras;
    private GestureDetector swipeDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        application = (ReaderApplication) getApplication();
        cache = CacheManager.getInstance(this);
        // The account is read once here; a login made later while this screen is open shows only
        // through getAccount().
        account = getAccount();

        Bundle extras = getIntent().getExtras();
        // Never null, so initExtras overrides need no null check; missing keys simply give the
        // Bundle's defaults.
        startExtras = extras != null ? extras : new Bundle();
        initExtras(startExtras);

        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isTranslucentStatusBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isToolbarEnabled()) {
            // The screen's layout is inflated into base_content, under the shared title bar, and
            // attached there.
            setContentView(R.layout.base_title_activity);
            getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.base_content), true);
        } else {
            setContentView(getLayoutId());
        }
        if (isTranslucentStatusBar()) {
            // fitsSystemWindows is applied to the layout root, the first child of
            // android.R.id.content; with the base title bar, that root is the base layout rather
            // than the screen's own.
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.getChildAt(0).setFitsSystemWindows(isFitsSystemWindows());
        }
        // Binding comes after both layout branches, so the @Bind fields find views in either case,
        // and initTitleBar and all later hooks can use them.
        ButterKnife.bind(this);
        initTitleBar();

        // The detector is created before the hooks, so it exists whenever dispatchTouchEvent or
        // GestureTouchListener uses it.
        swipeDetector = new GestureDetector(this, new SwipeGestureListener());

        initPresenter();
        initViews();
        initData();
        // restoreState runs last, so it sees the views and data that the earlier hooks set up.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Fills the title bar: the base's own (isToolbarEnabled) or one the screen's layout carries
     * with the same ids (tv_home_title, title_bar_back).
     */
    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.tv_home_title);
        String title = getTitleText();
        // A layout without tv_home_title, or a null title, keeps the text it was inflated with.
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
        View backButton = findViewById(R.id.title_bar_back);
        if (backButton != null) {
            backButton.setVisibility(hasBackButton() ? View.VISIBLE : View.GONE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title-bar back button acts like the system Back key, so screens that
                    // override onBackPressed handle both.
                    onBackPressed();
                }
            });
        }
    }

    // ---- hooks ----

    /** The screen's layout. */
    protected abstract int getLayoutId();

    /** Text of the title bar; null leaves the title as the layout has it. */
    protected String getTitleText() {
        return null;
    }

    /** Whether the title bar shows its back button. */
    protected boolean hasBackButton() {
        return true;
    }

    /** Whether the base puts its title bar above the screen's layout. */
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** Whether the window hides the status bar. */
    protected boolean isFullScreen() {
        return false;
    }

    /** Whether a fling to the right closes the screen. */
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /** Whether the status bar is translucent, the layout reaching under it. */
    protected boolean isTranslucentStatusBar() {
        return false;
    }

    /** With a translucent status bar: whether the layout keeps clear of it. */
    protected boolean isFitsSystemWindows() {
        return true;
    }

    /** Receives the intent's extras (an empty Bundle when there are none) before the layout is set. */
    protected void initExtras(Bundle extras) {
    }

    /** Receives the saved state, after initData, when the screen is created again. */
    protected void restoreState(Bundle savedInstanceState) {
    }

    /** Creates the presenters; the views are bound. */
    protected void initPresenter() {
    }

    /** Sets up the views. */
    protected void initViews() {
    }

    /** Starts loading the screen's data. */
    protected void initData() {
    }

    /**
     * A horizontal fling on the screen (velocities in pixels per second). Returns whether the
     * screen used it; if not, swipe-back may close the screen.
     */
    public boolean onSwipe(float velocityX, float velocityY) {
        return false;
    }

    /** Whether a fling starting at (x, y) belongs to the page (no swipe there). */
    public boolean shouldInterceptTouch(float x, float y) {
        return false;
    }

    // ---- account, cache, records ----

    /** The signed-in account, or null. */
    public Account getAccount() {
        // Reads the cache on each call, unlike the account field, which is fixed at creation.
        return application.getAccount();
    }

    /** Stores the account (as JSON) as the signed-in one of this site. */
    public void saveAccountInfo(String json) {
        // Uses the same key that ReaderApplication.getAccount reads, so the next getAccount
        // returns this account; isLogin is not changed here.
        cache.put("login_siteID_" + ReaderApplication.siteId, json);
    }

    /**
     * Called when a news page closes: marks the news as read (once) in the read records that the
     * lists use to show read rows.
     */
    public void recordNewsExit(int newsId, String fullNodeName) {
        // The id is looked up first and inserted only if absent, so repeated exits from the same
        // news leave one read record.
        String[] args = new String[]{String.valueOf(newsId)};
        Cursor cursor = getContentResolver().query(NewsReadProvider.CONTENT_URI, NewsReadColumns.PROJECTION,
                NewsReadColumns.NEWS_READ_ID + " = ?", args, null);
        // A null cursor counts as not recorded, so a record is inserted.
        boolean recorded = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (!recorded) {
            ContentValues values = new ContentValues();
            values.put(NewsReadColumns.NEWS_READ_ID, newsId);
            getContentResolver().insert(NewsReadProvider.CONTENT_URI, values);
        }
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
        // By default errors and plain messages both appear as a toast.
        showMessage(errString);
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.show(context, message);
    }

    /** The loading ended without a result. */
    @Override
    public void dismiss() {
        // Goes through hideLoading, so a subclass that overrides hideLoading changes this as well.
        hideLoading();
    }

    // ---- swipe ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes the events; super still dispatches every event to the views,
        // so swipe detection does not take taps or scrolls away from them.
        if (isSwipeBackEnabled()) {
            swipeDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hands a view's touches to the screen's swipe detection, for screens without swipe-back whose
     * view still takes swipes (a web view). It leaves the touches to the view.
     */
    public class GestureTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            swipeDetector.onTouchEvent(event);
            // Returning false leaves the event to the view's own handling.
            return false;
        }
    }

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event may be null, and such flings are ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // At density 3, minDistance is 300 px: a fling with dx 320 and dy 150 passes (320 >=
            // 300 and 320 >= 300), but with dy 170 it fails, since 320 < 340.
            float minDistance = SWIPE_MIN_DISTANCE_DP * getResources().getDisplayMetrics().density;
            // Horizontal: at least twice as far across as down.
            if (Math.abs(dx) < minDistance || Math.abs(dx) < 2 * Math.abs(dy)) {
                return false;
            }
            // The page is asked about the start point of the fling, e1.
            if (shouldInterceptTouch(e1.getX(), e1.getY())) {
                return false;
            }
            // The screen's own swipe handling comes before swipe-back.
            if (onSwipe(velocityX, velocityY)) {
                return true;
            }
            // Only rightward flings close the screen. isSwipeBackEnabled is checked again because
            // GestureTouchListener feeds this listener even when swipe-back is off.
            if (isSwipeBackEnabled() && dx > 0) {
                finish();
                return true;
            }
            return false;
        }
    }
}
