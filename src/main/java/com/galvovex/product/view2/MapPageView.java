package com.galvovex.product.view2;

import com.galvovex.product.contract.base.BaseView;
import com.galvovex.product.home.bean.InsertModuleBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows are string maps. showMapsWithModules also passes InsertModuleBean entries alongside the
 * rows. The second flag of setLoadingAndEmpty is isTop here, not hasData as in ListStateView.
 */
public interface MapPageView extends BaseView {
    void setPageIndex(int totalCount);

    void showMaps(ArrayList<HashMap<String, String>> list);

    void showMapsWithModules(ArrayList<HashMap<String, String>> list, List<InsertModuleBean> modules);

    void setLoading(boolean on);

    void setLoadingAndEmpty(boolean on, boolean isTop);

    void appendMaps(ArrayList<HashMap<String, String>> list);

    /** A pull-to-refresh reload has started. */
    void showRefreshing();

    /** Whether the server has a page after the ones shown. */
    void setHasMore(boolean hasMore);

    /** The fileId of the last article shown: the cursor of the next page. */
    void setLastDocId(int lastDocId);

    /** A load has started: a first load or reload (isReload), or the next page (isLoadMore). */
    void showLoading(boolean isReload, boolean isLoadMore);
}
