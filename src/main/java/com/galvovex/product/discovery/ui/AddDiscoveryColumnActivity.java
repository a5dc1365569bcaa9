package com.galvovex.product.discovery.ui;

import com.galvovex.product.home.ui.AddSubscribeColumnActivity;

/**
 * Adds discovery columns (extra theParentColumnId, the discovery column): the screen that adds
 * subscriptions under a parent column.
 */
public class AddDiscoveryColumnActivity extends AddSubscribeColumnActivity {
}
