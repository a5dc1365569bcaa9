/*
 * Shows a short label whose text colour and thin rounded outline both come from one colour, picked
 * by an int type. The constructors set nothing extra, so the outline appears only after setType is
 * called.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvovex.product.R;

/**
 * The small tag before a list item's title ("专题", "直播", or the item's own mark), outlined and
 * coloured by its type.
 */
public class TagTextView extends TextView {

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Colours the text and outline by type: 101 and 104 have their own colours; 200 and any other
     * type take the common tag colour.
     */
    public void setType(int type) {
        int colorRes;
        switch (type) {
            case 101:
                colorRes = R.color.tag_type_101;
                break;
            case 104:
                colorRes = R.color.tag_type_104;
                break;
            default:
                colorRes = R.color.tag_type_200;
                break;
        }
        int color = getResources().getColor(colorRes);
        float density = getResources().getDisplayMetrics().density;
        setTextColor(color);
        GradientDrawable outline = new GradientDrawable();
        // The stroke is one dp rounded down but never below one pixel: 1 px at density 1.5, 3 px
        // at density 3. The corners are 2 dp.
        outline.setStroke(Math.max(1, (int) density), color);
        outline.setCornerRadius(2 * density);
        setBackground(outline);
    }
}
