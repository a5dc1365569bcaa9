/*
 * Colours the view and status bar with the theme colour, and dims or restores a view for night or
 * day mode. It keeps no state, so applying the other mode undoes the last one.
 */
package com.galvovex.product.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

/**
 * Applies the app's theme colour and theme mode to views.
 */
public class ViewUtils {

    /** Theme mode in which views are drawn dimmed, like the night mask of the detail page. */
    private static final int MODE_NIGHT = 1;

    /**
     * Paints the view's background in the theme colour and, from Android 5.0, the status bar of
     * the activity as well.
     */
    public static void applyThemeColor(Activity activity, View view, int color) {
        view.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists from API 21, so older devices only get the view's
            // background.
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Draws the view in the theme mode: mode 1 (night) halves its brightness through a colour
     * filter on its layer, any other mode (day) draws it as it is. A null view (a list row not yet
     * inflated) is left alone.
     */
    public static void applyStyle(Context context, View view, int mode) {
        if (view == null) {
            return;
        }
        if (mode == MODE_NIGHT) {
            ColorMatrix dim = new ColorMatrix();
            // Red, green and blue are scaled by 0.5 and alpha by 1, so white is drawn at about
            // half brightness and transparency does not change.
            dim.setScale(0.5f, 0.5f, 0.5f, 1f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(dim));
            // Drawing the view through a hardware layer with this paint applies the filter to
            // everything the view and its children draw.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            // Removing the layer also drops the filter paint, so a view dimmed before is drawn
            // normally again.
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
