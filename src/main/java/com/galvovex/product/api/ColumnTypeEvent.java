/*
 * One public int code, set in the constructor, that subscribers switch on.
 */
package com.galvovex.product.api;

/**
 * EventBus message to the column screens; type 2 means the theme changed and the views are
 * styled again.
 */
public class ColumnTypeEvent {

    public int type;

    public ColumnTypeEvent(int type) {
        this.type = type;
    }
}
