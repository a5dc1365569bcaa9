/*
 * Inflates the menu layout, sends the two photo buttons to the caller's listener and the cancel
 * button to dismiss, then sizes the popup to full width and the height of its content. Because the
 * popup is focusable, takes outside touches and has a background, Back and taps outside also close
 * it. Showing the popup is left to the caller.
 */
package com.galvovex.product.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galvovex.product.R;

/**
 * The avatar menu at the bottom of the profile screen: pick a photo from the gallery
 * (modify_userinfo_pick_photo), take one with the camera (modify_userinfo_take_photo), or cancel.
 * The two photo buttons go to the caller's listener, which closes the menu itself; cancel and a
 * touch outside close it here.
 */
public class AvatarPopupWindow extends PopupWindow {

    public AvatarPopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
        // The layout is inflated with no parent, so its root layout params are ignored; setWidth
        // and setHeight below size the popup instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.avatar_popup_window, null);
        // Both buttons share one listener, which tells them apart by view id.
        view.findViewById(R.id.modify_userinfo_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.modify_userinfo_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.modify_userinfo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup gets key events such as Back while it shows.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is what lets a touch outside or Back close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
