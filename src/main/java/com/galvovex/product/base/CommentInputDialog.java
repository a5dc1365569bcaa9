/*
 * A bottom dialog holding a text field and a send button. The click handler trims the text,
 * refuses blank text with a toast, and passes the rest to the listener given at construction. It
 * does not close itself or clear the text after sending: the owner calls clear and dismiss once
 * the post succeeds.
 */
package com.galvovex.product.base;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.galvovex.product.R;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.view.BottomDialog;

/**
 * The comment bar of the comment screens: an input and a send button at the bottom of the screen.
 * Send hands the typed text to the listener; blank text is not sent.
 */
public class CommentInputDialog extends BottomDialog {

    public interface OnSendListener {
        void onSend(String text);
    }

    private final EditText input;

    public CommentInputDialog(Context context, final OnSendListener listener) {
        super(context);
        init();
        setContentView(R.layout.comment_dialog);
        // The keyboard comes up with the bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        input = (EditText) findViewById(R.id.comment_dialog_input);
        findViewById(R.id.comment_dialog_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before checking and sending: "  hi " is sent as "hi", and "   " is
                // refused.
                String text = input.getText().toString().trim();
                if (text.length() == 0) {
                    ToastUtils.show(getContext(), getContext().getString(R.string.comment_empty));
                    return;
                }
                // The dialog stays open with its text; the listener decides when to clear and
                // dismiss it.
                listener.onSend(text);
            }
        });
    }

    /** The grey text of the empty input ("写评论…", "回复 name"). */
    public void setHint(String hint) {
        input.setHint(hint);
    }

    /** Empties the input after a comment is posted. */
    public void clear() {
        input.setText("");
    }
}
