/*
 * Turns an integer state into the button's text and colour. setState stores the number and picks a
 * string resource and a colour resource for it. Every constructor runs init, so a new button
 * already shows the not-followed look. getState returns the last number given.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.galvovex.product.R;

/**
 * The follow button of a question. Its state, set by the presenter that sends the request, gives
 * its text and colour: STATE_NOT_FOLLOWED "关注", STATE_PENDING while the request is on its way,
 * STATE_FOLLOWED "已关注".
 */
public class FollowButton extends TextView {

    private static final int STATE_NOT_FOLLOWED = 0;
    private static final int STATE_PENDING = 1;
    private static final int STATE_FOLLOWED = 2;

    private int state = STATE_NOT_FOLLOWED;

    public FollowButton(Context context) {
        super(context);
        init();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Made clickable so the view takes taps itself, as a button would.
        setClickable(true);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.follow_button_background);
        // Goes through setState so the text and colour are set before any caller calls it.
        setState(STATE_NOT_FOLLOWED);
    }

    public int getState() {
        return state;
    }

    /** Shows state 0 (not followed), 1 (request pending) or 2 (followed). */
    public void setState(int state) {
        // The number is stored as given even when it is not 0, 1 or 2; such a value shows the
        // not-followed text and colour, while getState still returns that number.
        this.state = state;
        switch (state) {
            case STATE_PENDING:
                setText(R.string.follow_button_pending);
                setTextColor(getResources().getColor(R.color.follow_button_pending));
                break;
            case STATE_FOLLOWED:
                setText(R.string.follow_button_followed);
                setTextColor(getResources().getColor(R.color.follow_button_followed));
                break;
            default:
                setText(R.string.follow_button_follow);
                setTextColor(getResources().getColor(R.color.follow_button_follow));
                break;
        }
    }
}
