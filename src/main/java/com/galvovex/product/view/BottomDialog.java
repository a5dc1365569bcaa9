/*
 * A Dialog whose window sits at the bottom and stretches to the screen's width. init sets the
 * gravity, the background and the no-title feature, and onStart sets the width each time the
 * dialog is shown.
 */
package com.galvovex.product.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.galvovex.product.R;

/**
 * Dialog that sits at the bottom of the screen across its full width, without a title.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context);
    }

    /**
     * Sets up the window; call it before setContentView.
     */
    public void init() {
        // Window features can only be requested before content is added, which is why init has to
        // run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A plain background instead of the dialog frame, whose insets would leave side margins.
        window.setBackgroundDrawableResource(R.color.bottom_dialog_background);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set here because the window resets a floating dialog to wrap_content when it installs the
        // content view.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
