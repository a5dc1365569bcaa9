/*
 * isRefresh tells the subclass, when a page arrives, whether to replace the list or append to it.
 * Both the pull listener and initData set it to true, and the bottom listener sets it to false.
 * hasMore starts false, so no next page is requested until the subclass sets it after the first
 * page. The subclass calls updateFooter after each page, once initListView has created the footer,
 * to end the loading state and show or remove the row.
 */
package com.galvovex.product.base;

import android.view.View;

import com.galvovex.product.R;
import com.galvovex.product.widget.FooterView;
import com.galvovex.product.widget.ListViewOfNews;

/**
 * Base of the screens that show one news list with pull to refresh and load more. initListView
 * ties the list to a PageListener: a pull asks for the first page (isRefresh true), reaching the
 * bottom asks for the next one while hasMore. initData loads the news (reloadNews) when
 * isAutoLoad(). updateFooter shows the "load more" row while there is more.
 */
public abstract class NewsListBaseActivity extends BaseActivity {

    /** Loads the pages of the list. */
    public interface PageListener {
        void loadFirstPage();

        void loadNextPage();
    }

    /** Whether the server has more pages. */
    protected boolean hasMore;
    /** Whether the page being loaded replaces the list (first page) rather than adding to it. */
    protected boolean isRefresh = true;
    /** True until the first page has come. */
    protected boolean isFirstLoad = true;

    private ListViewOfNews listView;
    private FooterView footerView;

    /** Whether a pull on the list reloads it. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    /** Whether reaching the bottom loads the next page. */
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /** Whether the news loads as soon as the screen is built. */
    protected boolean isAutoLoad() {
        return true;
    }

    /** Loads the first page of the news. */
    protected abstract void reloadNews();

    @Override
    protected void initData() {
        if (isAutoLoad()) {
            // Set explicitly, so an automatic load always counts as a first page even if a bottom
            // load ran before.
            isRefresh = true;
            reloadNews();
        }
    }

    protected void initListView(final ListViewOfNews list, final PageListener listener) {
        listView = list;
        // The footer is made here but added only by updateFooter(true), so a list whose first page
        // says there is no more never shows it.
        footerView = new FooterView(this);
        footerView.setTextView(getString(R.string.newslist_more_text));
        list.setonRefreshListener(new ListViewOfNews.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isRefreshEnabled()) {
                    isRefresh = true;
                    listener.loadFirstPage();
                } else {
                    // With refreshing turned off the pull indicator is ended at once, so it does
                    // not stay spinning.
                    list.onRefreshComplete();
                }
            }
        });
        list.setOnGetBottomListener(new ListViewOfNews.OnGetBottomListener() {
            @Override
            public void onLoadMore() {
                // hasMore is false until the subclass sets it, so reaching the bottom before the
                // first page has come does nothing.
                if (hasMore && isLoadMoreEnabled()) {
                    isRefresh = false;
                    footerView.setTextView(getString(R.string.newslist_more_loading_text));
                    footerView.setProgressVisibility(View.VISIBLE);
                    listener.loadNextPage();
                }
            }
        });
    }

    /** After a page has come: shows the "load more" row when there is more, else removes it. */
    protected void updateFooter(boolean hasMore) {
        isFirstLoad = false;
        footerView.setTextView(getString(R.string.newslist_more_text));
        footerView.setProgressVisibility(View.GONE);
        if (hasMore) {
            // Checks whether the list has any footer at all, which stops this row being added
            // twice across pages.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        } else {
            // Removing a footer the list does not hold is harmless, so this is safe before the row
            // was ever added.
            listView.removeFooterView(footerView);
        }
    }
}
