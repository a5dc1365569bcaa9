/*
 * A BaseView that shows columns for a given current index, then appends the next columns.
 */
package com.galvovex.product.view2;

import com.galvovex.product.bean.Column;
import com.galvovex.product.contract.base.BaseView;

import java.util.ArrayList;

public interface ColumnPageView extends BaseView {
    void showPageColumns(int current, ArrayList<Column> columns);

    void showNextColumns(ArrayList<Column> columns);
}
