/*
 * A Button that, at the end of every constructor, replaces its typeface with the one the
 * application object holds, so all construction paths end with the same font.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galvovex.product.ReaderApplication;

/**
 * Button in the app's typeface, as TypefaceTextView.
 */
public class TypefaceButton extends Button {

    public TypefaceButton(Context context) {
        super(context);
        applyTypeface();
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface() {
        // The layout preview has no application to ask.
        if (!isInEditMode()) {
            // Set after super has applied the XML attributes and style, so the app typeface
            // replaces any typeface given there.
            setTypeface(ReaderApplication.getInstance().getAppTypeface());
        }
    }
}
