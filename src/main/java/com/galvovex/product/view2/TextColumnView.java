/*
 * Receives a text to show and a list of Column objects for a column update.
 */
package com.galvovex.product.view2;

import com.galvovex.product.bean.Column;

import java.util.ArrayList;

public interface TextColumnView {
    void showText(String text);

    void showColumnUpdate(ArrayList<Column> columns);
}
