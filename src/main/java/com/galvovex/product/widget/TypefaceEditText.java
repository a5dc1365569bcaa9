/*
 * An EditText that takes the application's typeface in each constructor, after the superclass has
 * applied the XML attributes, so the shared font wins over any typeface set in the layout. The
 * layout editor keeps the default font.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galvovex.product.ReaderApplication;

/**
 * EditText in the app's typeface, as TypefaceTextView.
 */
public class TypefaceEditText extends EditText {

    public TypefaceEditText(Context context) {
        super(context);
        applyTypeface();
    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    private void applyTypeface() {
        // The layout preview has no application to ask.
        if (!isInEditMode()) {
            setTypeface(ReaderApplication.getInstance().getAppTypeface());
        }
    }
}
