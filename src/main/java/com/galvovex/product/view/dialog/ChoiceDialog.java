/*
 * Only an AlertDialog.Builder bound to the given activity; callers set the message and buttons
 * with the inherited builder methods.
 */
package com.galvovex.product.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Builds a dialog with a message and two choices (positive and negative buttons).
 */
public class ChoiceDialog extends AlertDialog.Builder {

    public ChoiceDialog(Activity activity) {
        super(activity);
    }
}
