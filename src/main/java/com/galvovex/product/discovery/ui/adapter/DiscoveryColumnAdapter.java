/*
 * Adds no behaviour of its own: rows, binding and data handling all come from
 * SubscribeListAdapter, and the constructor hands its four arguments straight on to it.
 */
package com.galvovex.product.discovery.ui.adapter;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.ui.adapter.SubscribeListAdapter;

/**
 * The discovery tab's rows: each subscribed column (ReaderApplication.subscribeColumns) with its
 * latest articles (setRecommendData, by column id), as the subscription tab shows them.
 */
public class DiscoveryColumnAdapter extends SubscribeListAdapter {

    public DiscoveryColumnAdapter(Context context, ReaderApplication app, int attId, Column column) {
        super(context, app, attId, column);
    }
}
