/*
 * A BaseView that is told when a refresh ends and is given the columns a refresh or a further load
 * returned.
 */
package com.galvovex.product.view2;

import com.galvovex.product.bean.Column;
import com.galvovex.product.contract.base.BaseView;

import java.util.ArrayList;

public interface ColumnRefreshView extends BaseView {
    void showRefreshDone();

    void showRefreshedColumns(ArrayList<Column> columns);

    void showLoadedColumns(ArrayList<Column> columns);
}
