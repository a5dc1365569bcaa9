/*
 * Reuses the column search screen with its own title and runs an empty-keyword search as soon as
 * its data is set up.
 */
package com.galvovex.product.home.ui;

import com.galvovex.product.discovery.ui.SearchDiscoveryColumnActivity;

/**
 * Adds subscriptions under a parent column (extra theParentColumnId): the column search screen,
 * which here lists every column under the parent at once; a keyword narrows the list.
 */
public class AddSubscribeColumnActivity extends SearchDiscoveryColumnActivity {

    @Override
    protected String getTitleText() {
        return "添加订阅";
    }

    @Override
    protected void initData() {
        // super.initData runs first, before the presenter is used. The empty keyword then matches
        // every column under the parent.
        super.initData();
        presenter.search("", parentColumnId);
    }
}
