/*
 * A BaseView given a list of string maps to show, plus an empty flag and a total count for its
 * refresh state.
 */
package com.galvovex.product.view2;

import com.galvovex.product.contract.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;

public interface MapListView extends BaseView {
    void setRefreshState(boolean isEmpty, int totalCount);

    void showMapList(ArrayList<HashMap<String, String>> list);
}
