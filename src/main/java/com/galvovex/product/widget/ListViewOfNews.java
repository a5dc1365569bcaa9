/*
 * Keeps a header above the first row and shows or hides it by changing its top padding. A negative
 * padding equal to the header's height keeps it out of view, and smaller values reveal it as the
 * finger moves. onTouchEvent runs a four-state machine, and showState turns each state into header
 * text and spinner visibility. The list is its own scroll listener so it can see when it comes to
 * rest at the bottom, and it passes the scroll events on to a caller's listener. Last refresh
 * times live in shared preferences keyed by column id: onRefreshComplete writes them and
 * showLastUpdate reads them.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.product.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with pull to refresh at the top and load more at the bottom. Pulling the first row down
 * past the header's height and letting go tells the OnRefreshListener, and the header stays shown
 * until onRefreshComplete. Coming to rest with the last row in view tells the OnGetBottomListener.
 * The header shows when the list set by setDateByColumnId was last refreshed.
 */
public class ListViewOfNews extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnGetBottomListener {
        void onLoadMore();
    }

    /**
     * DONE is idle and lets a new pull or a load more start; REFRESHING lasts from release until
     * onRefreshComplete.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    // Finger travel per pixel of header shown, so the pull feels heavy.
    private static final int PULL_RATIO = 2;

    // Last refresh times, one key per column id.
    private static final String PREFS_NAME = "list_refresh_time";
    private static final String KEY_PREFIX = "last_refresh_";

    private View headerView;
    private TextView tipsText;
    private TextView lastUpdateText;
    private ProgressBar headerProgress;
    /**
     * Measured once in init; later changes to the header's content do not update it.
     */
    private int headerHeight;

    private int state = DONE;
    /**
     * True only for a gesture that began, or first moved, while the first row was on screen;
     * startY is where the pull distance is measured from.
     */
    private boolean tracking;
    private float startY;
    /**
     * Stays -1 until setDateByColumnId, so times are read and written under key last_refresh_-1
     * until then.
     */
    private int columnId = -1;

    private OnRefreshListener refreshListener;
    private OnGetBottomListener bottomListener;
    // A caller's own scroll listener; this list keeps the real slot for itself.
    private OnScrollListener scrollListener;

    public ListViewOfNews(Context context) {
        super(context);
        init(context);
    }

    public ListViewOfNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListViewOfNews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.list_view_of_news_header, this, false);
        tipsText = (TextView) headerView.findViewById(R.id.list_header_tips);
        lastUpdateText = (TextView) headerView.findViewById(R.id.list_header_last_update);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.list_header_progress);
        // Measured with no size limits so headerHeight is known before the list is ever laid out.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // Hidden above the first row until pulled.
        setHeaderTop(-headerHeight);
        // Null data and false make the header a row that cannot be selected, so it does not act as
        // a list item.
        addHeaderView(headerView, null, false);
        // Calls super because the override below only stores a caller's listener and does not
        // register it.
        super.setOnScrollListener(this);
        showState();
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnGetBottomListener(OnGetBottomListener listener) {
        this.bottomListener = listener;
    }

    /**
     * Names the list whose last refresh time the header shows and onRefreshComplete records.
     */
    public void setDateByColumnId(int columnId) {
        this.columnId = columnId;
        showLastUpdate();
    }

    /**
     * Ends a refresh: hides the header and records now as this list's last refresh time.
     */
    public void onRefreshComplete() {
        state = DONE;
        // apply updates the in-memory preferences at once, so the showLastUpdate call below
        // already reads the new time.
        getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_PREFIX + columnId, System.currentTimeMillis()).apply();
        setHeaderTop(-headerHeight);
        showState();
        showLastUpdate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press made while the first row, which is the header, is on screen can
                // start a pull.
                if (getFirstVisiblePosition() == 0) {
                    tracking = true;
                    startY = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A row may have taken the down event; tracking then starts at the first move.
                if (!tracking && getFirstVisiblePosition() == 0) {
                    tracking = true;
                    startY = event.getY();
                }
                if (tracking && state != REFRESHING) {
                    // The cast applies to the distance before the division: a 121.5 px pull gives
                    // 121 / 2 = 60 px of header, which with a 60 px header reaches
                    // RELEASE_TO_REFRESH.
                    int offset = (int) (event.getY() - startY) / PULL_RATIO;
                    int newState;
                    if (offset >= headerHeight) {
                        newState = RELEASE_TO_REFRESH;
                    } else if (offset > 0) {
                        newState = PULL_TO_REFRESH;
                    } else {
                        newState = DONE;
                    }
                    // While pulling, the header shows offset pixels of itself, and setSelection(0)
                    // keeps the list at its top so the header moves with the finger.
                    if (newState != DONE) {
                        setHeaderTop(offset - headerHeight);
                        setSelection(0);
                    } else if (state != DONE) {
                        setHeaderTop(-headerHeight);
                    }
                    // The header text and spinner change only when the state actually changes, not
                    // on every move.
                    if (newState != state) {
                        state = newState;
                        showState();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                // Released short of the header's height, so the pull is dropped.
                if (state == PULL_TO_REFRESH) {
                    state = DONE;
                    setHeaderTop(-headerHeight);
                    showState();
                } else if (state == RELEASE_TO_REFRESH) {
                    // Released past the header's height: the header stays fully shown at top 0 and
                    // onRefresh runs once, and later pulls are ignored until onRefreshComplete.
                    state = REFRESHING;
                    setHeaderTop(0);
                    showState();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                break;
        }
        // ListView still gets every event, so ordinary scrolling and clicks keep working during a
        // pull.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // At rest with the last row in view, and with at least one row besides the header.
        if (scrollState == SCROLL_STATE_IDLE && bottomListener != null && state != REFRESHING
                && getCount() > getHeaderViewsCount() && getLastVisiblePosition() == getCount() - 1) {
            // Fires on every stop at the bottom, so a caller can be told more than once before new
            // rows arrive.
            bottomListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Only the top padding changes; the other three sides keep their values.
     */
    private void setHeaderTop(int top) {
        headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(),
                headerView.getPaddingBottom());
    }

    private void showState() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                tipsText.setText(R.string.list_header_release_to_refresh);
                break;
            case REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.list_header_refreshing);
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                tipsText.setText(R.string.list_header_pull_to_refresh);
                break;
        }
    }

    private void showLastUpdate() {
        long time = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_PREFIX + columnId, 0);
        // getLong returns 0 when nothing is stored, so a list that was never refreshed shows no
        // time line.
        if (time == 0) {
            lastUpdateText.setVisibility(View.GONE);
        } else {
            lastUpdateText.setVisibility(View.VISIBLE);
            // Month-day hour:minute with no year, in the device's default time zone.
            lastUpdateText.setText(getContext().getString(R.string.list_header_last_update,
                    new SimpleDateFormat("MM-dd HH:mm").format(new Date(time))));
        }
    }
}
