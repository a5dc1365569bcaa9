/*
 * A Robolectric test for ListViewOfNews that puts a three-row list into a bare Activity and sends
 * it synthetic touch drags. The test counts how often the refresh listener and the bottom listener
 * are called after an upward drag, a long downward pull, and a second upward drag. drag builds
 * each gesture as a down, six evenly spaced moves and an up, then idles the main looper so that
 * callbacks the list posts have run before the counts are asserted.
 */
package com.galvovex.product.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewOfNewsTest {

    /** A pull past the header tells the refresh listener; an upward drag ending at the last row tells the bottom listener. */
    @Test
    public void reportsPullAndBottomReach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListViewOfNews list = new ListViewOfNews(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // calls[0] counts refreshes and calls[1] counts bottom reaches; an array is used because
        // the lambdas cannot assign a captured local.
        final int[] calls = new int[2];
        list.setonRefreshListener(() -> calls[0]++);
        list.setOnGetBottomListener(() -> calls[1]++);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // From y 100 to 40 is an upward drag of 60 px.
        drag(list, 100, 40);
        assertEquals(0, calls[0]);
        assertEquals(1, calls[1]);

        // From y 100 to 700 is a downward pull of 600 px.
        drag(list, 100, 700);
        assertEquals(1, calls[0]);
        // while refreshing, reaching the bottom loads nothing
        drag(list, 300, 240);
        assertEquals(1, calls[1]);
    }

    /** Down, slow moves, a pause, up: a drag that does not fling. */
    private static void drag(ListViewOfNews list, float fromY, float toY) {
        // All events share the down time t; the moves come every 50 ms (for 100 to 40 they reach y
        // 90, 80, 70, 60, 50 and 40 at t+50 to t+300), and the up comes 300 ms after the last move
        // at the same y, so the release speed is close to zero.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 6; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 6, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, toY, 0));
        // Idling runs whatever the list posted to the main looper while handling the gesture.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
