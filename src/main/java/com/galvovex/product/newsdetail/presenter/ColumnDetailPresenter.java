/*
 * Reuses FavoritePresenter's loading and collect logic unchanged. It passes the column's id as
 * columnId and sets both isPdf and isOffline to false, so the item is always fetched from the
 * network and never as a PDF.
 */
package com.galvovex.product.newsdetail.presenter;

import com.galvovex.product.bean.Column;

/**
 * The article presenter of the items of a special column (interaction posts 5001, messages 5002,
 * ask-government 222, 311): the item is loaded under that column.
 */
public class ColumnDetailPresenter extends FavoritePresenter {

    public ColumnDetailPresenter(Column column, int newsId) {
        super(column.getColumnId(), newsId, false, false);
    }
}
