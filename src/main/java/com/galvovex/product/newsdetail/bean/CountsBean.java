/*
 * Holds the counts object of a live room reply, which Gson fills by field name; only countClick is
 * read.
 */
package com.galvovex.product.newsdetail.bean;

/**
 * The counts of a live room; countClick is the number of people taking part.
 */
public class CountsBean {
    int countClick;

    public int getCountClick() {
        return countClick;
    }
}
