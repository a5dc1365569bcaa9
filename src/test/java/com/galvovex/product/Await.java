/*
 * Polls a condition from a test, running the Robolectric main looper between checks so that
 * callbacks posted from worker threads get delivered. The test fails with an AssertionError after
 * ten seconds.
 */
package com.galvovex.product;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work on real threads (network calls, AsyncTasks) while running the main looper.
 */
public class Await {

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper runs before the first check, so a result that is already posted counts at
            // once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
