/*
 * A BaseView that shows a first list of columns, appends further columns, or shows an error.
 */
package com.galvovex.product.view2;

import com.galvovex.product.bean.Column;
import com.galvovex.product.contract.base.BaseView;

import java.util.ArrayList;

public interface ColumnListView extends BaseView {
    void showColumns(ArrayList<Column> columns);

    void showError();

    void showMoreColumns(ArrayList<Column> columns);
}
