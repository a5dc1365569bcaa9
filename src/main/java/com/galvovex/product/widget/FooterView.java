/*
 * Builds the footer from the footer_view layout and keeps its text and spinner. The list code can
 * then switch between the load-more and loading looks with setTextView and setProgressVisibility.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.product.R;

/**
 * The row at the bottom of a list: a small progress spinner and a line of text ("load more",
 * "loading"). The spinner starts hidden.
 */
public class FooterView extends LinearLayout {

    private TextView textView;
    private ProgressBar progressBar;

    public FooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Attaching to this layout puts the inflated children straight into it, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.footer_view, this, true);
        textView = (TextView) findViewById(R.id.footer_text);
        progressBar = (ProgressBar) findViewById(R.id.footer_progress);
    }

    public void setTextView(String text) {
        textView.setText(text);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }
}
