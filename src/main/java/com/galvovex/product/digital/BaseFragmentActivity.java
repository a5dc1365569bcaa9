package com.galvovex.product.digital;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the e-paper screens: a plain FragmentActivity whose subclass sets its own layout and
 * window features in onCreate.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
