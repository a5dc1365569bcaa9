/*
 * A BaseView that is handed a list of Column objects through showColumnData.
 */
package com.galvovex.product.view2;

import com.galvovex.product.bean.Column;
import com.galvovex.product.contract.base.BaseView;

import java.util.ArrayList;

public interface ColumnDataView extends BaseView {
    void showColumnData(ArrayList<Column> columns);
}
