/*
 * Shared names for the read-news table, so ReaderDbHelper and NewsReadProvider use the same
 * columns.
 */
package com.galvovex.product.provider;

import android.provider.BaseColumns;

/**
 * Table and column names of the read-news table newsreadlib that ReaderDbHelper creates.
 */
public final class NewsReadColumns implements BaseColumns {

    /** Table that records which news ids have been read. */
    public static final String TABLE_NAME = "newsreadlib";
    /** Id of the news that was read. */
    public static final String NEWS_READ_ID = "NEWS_READ_ID";
    /** Time the news was read. */
    public static final String NEWS_READ_TIME = "NEWS_READ_TIME";

    /** Every column of the table. */
    public static final String[] PROJECTION = new String[]{_ID, NEWS_READ_ID, NEWS_READ_TIME};

    /**
     * The class holds only constants; the private constructor prevents instances.
     */
    private NewsReadColumns() {
    }
}
