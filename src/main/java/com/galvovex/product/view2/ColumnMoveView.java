/*
 * A BaseView that shows selected and other columns, and moves a column given the list, selected
 * index, deselected column and column to select.
 */
package com.galvovex.product.view2;

import com.galvovex.product.bean.Column;
import com.galvovex.product.contract.base.BaseView;

import java.util.ArrayList;

public interface ColumnMoveView extends BaseView {
    void moveColumn(ArrayList<Column> columns, int selected, Column deselected, Column toSelect);

    void showSelectedColumns(ArrayList<Column> columns);

    void showOtherColumns(ArrayList<Column> columns);
}
