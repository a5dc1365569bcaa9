/*
 * Works like the activity version but keeps no replace-or-append flag: the listener's two methods
 * tell a reload from a next page. hasMore is private and changes only through setHasMore, which
 * also updates the footer row, so the flag and the row stay in step. setHasMore before
 * initListView only stores the flag; the row first appears on a call made after initListView.
 */
package com.galvovex.product.base;

import android.view.View;

import com.galvovex.product.R;
import com.galvovex.product.widget.FooterView;
import com.galvovex.product.widget.ListViewOfNews;

/**
 * Base of the list fragments. initListView ties a ListViewOfNews to a ColumnDataListener: a pull
 * calls onRefresh (when isRefreshEnabled), reaching the bottom calls onLoadMore (when
 * isLoadMoreEnabled and setHasMore(true) was said), with a "loading" row below the list.
 */
public abstract class NewsListBaseFragment extends BaseFragment {

    /** Loads the list: the first page again, or the next page. */
    public interface ColumnDataListener {
        void onRefresh();

        void onLoadMore();
    }

    protected ListViewOfNews listView;
    /**
     * False until setHasMore(true), so no next page is asked before the first page says there is
     * one.
     */
    private boolean hasMore;
    private FooterView footerView;

    public NewsListBaseFragment() {
    }

    /** Whether a pull on the list reloads it. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    /** Whether reaching the bottom loads the next page. */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /** Loads the next page; a list without paging keeps this one, which does nothing. */
    public void onLoadMore() {
    }

    protected void initListView(final ListViewOfNews list, final ColumnDataListener listener) {
        listView = list;
        // Uses the context from onAttach, so initListView must run after the fragment is attached.
        footerView = new FooterView(context);
        footerView.setTextView(getString(R.string.newslist_more_text));
        list.setonRefreshListener(new ListViewOfNews.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isRefreshEnabled()) {
                    listener.onRefresh();
                } else {
                    // With refreshing turned off, the pull indicator is ended at once.
                    list.onRefreshComplete();
                }
            }
        });
        list.setOnGetBottomListener(new ListViewOfNews.OnGetBottomListener() {
            @Override
            public void onLoadMore() {
                if (hasMore && isLoadMoreEnabled()) {
                    // The row switches to its loading text and spinner until the next setHasMore
                    // call resets it.
                    footerView.setTextView(getString(R.string.newslist_more_loading_text));
                    footerView.setProgressVisibility(View.VISIBLE);
                    listener.onLoadMore();
                }
            }
        });
    }

    /** Whether the server has more pages: shows the "load more" row, or removes it. */
    protected void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Without a list the flag is only stored; the footer is untouched.
        if (listView == null) {
            return;
        }
        footerView.setTextView(getString(R.string.newslist_more_text));
        footerView.setProgressVisibility(View.GONE);
        if (hasMore) {
            // Checks for any footer, so repeated setHasMore(true) calls add the row only once.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        } else {
            listView.removeFooterView(footerView);
        }
    }
}
