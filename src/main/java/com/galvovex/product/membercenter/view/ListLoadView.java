/*
 * Callbacks for a paged list: loading state, the rows to set or append, and showEmpty for a list
 * with nothing to show.
 */
package com.galvovex.product.membercenter.view;

import java.util.List;

/**
 * A paged list screen driven by BaseListPresenter: the first page replaces the list, later pages
 * are appended.
 */
public interface ListLoadView {

    void showLoading();

    void hideLoading();

    void setListData(List list);

    void addListData(List list);

    void showEmpty();
}
