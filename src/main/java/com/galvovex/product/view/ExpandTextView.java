/*
 * Holds a single TextView capped at MAX_LINE lines. After setText it lays out the same text again
 * without the cap to learn its full line count. That count goes to QuestionAdapter.setContentLine
 * only when it exceeds the cap; nothing in this view lifts the cap itself.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.product.discovery.ui.adapter.QuestionAdapter;

/**
 * A text shown folded to its first MAX_LINE lines. The adapter that owns it does the unfolding:
 * once the text is laid out, the adapter is told how many lines the whole text takes when that
 * is more than the folded ones.
 */
public class ExpandTextView extends LinearLayout {

    // Lines shown while folded.
    private static final int MAX_LINE = 2;

    private final TextView mTextView;
    private QuestionAdapter adapter;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mTextView.setMaxLines(MAX_LINE);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The adapter told the full line count of the text. */
    public void setAdapter(QuestionAdapter adapter) {
        this.adapter = adapter;
    }

    /** Shows the text folded; once laid out, a text longer than the fold goes to the adapter's setContentLine. */
    public void setText(String text) {
        mTextView.setText(text);
        // Posted so it runs after layout, when the view has its width; right after setText the old
        // width, or 0, would still be reported.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                // Only the text area is used: the padding is taken off so the lines wrap where the
                // TextView wraps them.
                int width = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
                // With no width yet or no adapter, the count is skipped and is not retried for
                // this text.
                if (width <= 0 || adapter == null) {
                    return;
                }
                // The whole text's lines, counted without the fold.
                StaticLayout layout = new StaticLayout(mTextView.getText(), mTextView.getPaint(), width,
                        Layout.Alignment.ALIGN_NORMAL, mTextView.getLineSpacingMultiplier(),
                        mTextView.getLineSpacingExtra(), mTextView.getIncludeFontPadding());
                // Example: a text that wraps to 5 lines at this width sends 5; a text of 1 or 2
                // lines sends nothing.
                if (layout.getLineCount() > MAX_LINE) {
                    adapter.setContentLine(layout.getLineCount());
                }
            }
        });
    }

    /** How many lines show while folded. */
    public int getMaxLine() {
        return MAX_LINE;
    }

    public TextView getTextView() {
        return mTextView;
    }
}
