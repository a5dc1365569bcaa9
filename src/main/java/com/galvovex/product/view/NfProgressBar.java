/*
 * Adds nothing to ProgressBar: each constructor passes its arguments straight to the matching
 * ProgressBar one, so the style given in the layout alone decides how it looks.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning progress bar shown while a list block loads.
 */
public class NfProgressBar extends ProgressBar {

    public NfProgressBar(Context context) {
        super(context);
    }

    public NfProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NfProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
