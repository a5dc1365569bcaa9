/*
 * Receives an item action as an event name, its Column, and a string-to-string data map.
 */
package com.galvovex.product.view2;

import com.galvovex.product.bean.Column;

import java.util.HashMap;

public interface ColumnItemView {
    void onItemAction(String event, Column column, HashMap<String, String> data);
}
