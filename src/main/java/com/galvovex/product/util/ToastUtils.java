/*
 * Shows the text through Toast.makeText in the long or short system duration. The given context is
 * used to display it.
 */
package com.galvovex.product.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen. Call on the main thread.
 */
public class ToastUtils {

    /** Shows the text for the long duration. */
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** Shows the text for the short duration. */
    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
