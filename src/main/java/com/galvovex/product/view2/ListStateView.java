/*
 * A BaseView for a paged list: it receives the total count, a first or appended list, and loading
 * and empty-state flags.
 */
package com.galvovex.product.view2;

import com.galvovex.product.contract.base.BaseView;

import java.util.List;

public interface ListStateView extends BaseView {
    void setPageState(int totalCount);

    void showList(List list);

    void setLoading(boolean on);

    void setLoadingAndEmpty(boolean on, boolean hasData);

    void appendList(List list);
}
