package com.galvovex.product.discovery.ui;

import com.galvovex.product.home.ui.HomeColumnNewsListActivity;

/**
 * The article list of a subscribed (discovery) column, with its subscribe button: the column list
 * screen of HomeColumnNewsListActivity, started with the same extras (thisAttID as a String,
 * column, columnName, isFromSubscribe; theParentColumnID is not read).
 */
public class NewsDiscoveryDetailActivity extends HomeColumnNewsListActivity {
}
