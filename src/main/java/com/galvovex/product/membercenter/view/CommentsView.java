/*
 * Paged callbacks for the comments list. onLoadStart tells whether a pull refresh or a load-more
 * began. setRefreshData replaces the rows and addMoreData appends them.
 */
package com.galvovex.product.membercenter.view;

import com.galvovex.product.memberCenter.beans.MyComment;

import java.util.ArrayList;

/**
 * The "my comments" list driven by CommentsPresenter.
 */
public interface CommentsView {

    void showLoading();

    void hideLoading();

    void showError(String message);

    void onLoadStart(boolean refreshing, boolean loadingMore);

    /**
     * Reports whether more pages remain, together with the page number.
     */
    void setHasMore(boolean hasMore, int page);

    void setRefreshData(ArrayList<MyComment.ListEntity> list);

    void addMoreData(ArrayList<MyComment.ListEntity> list);
}
