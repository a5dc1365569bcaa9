/*
 * Wraps a list of Column objects in one public field, which stays null until something assigns it;
 * the no-argument constructor lets that code build an empty instance first.
 */
package com.galvovex.product.welcome.beans;

import com.galvovex.product.bean.Column;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of columns, as the getColumns reply and the column caches hold it.
 */
public class ColumnsResponse implements Serializable {

    public ArrayList<Column> columns;

    public ColumnsResponse() {
    }
}
