/*
 * Each screen writes its simple class name into one static tag at creation, so the tag holds the
 * name of the screen created most recently.
 */
package com.galvovex.product.base;

import android.os.Bundle;

/**
 * Keeps the log tag of the screen created last.
 */
public abstract class BaseAppCompatActivity extends BasePermissionActivity {

    /** Simple class name of the screen created last. */
    public static String TAG = "BaseAppCompatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so code that runs inside the superclass's onCreate still sees
        // the previous screen's name.
        TAG = getClass().getSimpleName();
    }
}
