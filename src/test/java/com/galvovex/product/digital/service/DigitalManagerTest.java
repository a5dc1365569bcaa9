/*
 * Checks DigitalManager.loadEpaperLayout against the stub server. load turns the asynchronous
 * callback into a blocking call: it waits until either onSuccess or onFail has filled a two-slot
 * array, then returns it.
 */
package com.galvovex.product.digital.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvovex.product.Await;
import com.galvovex.product.ServerRule;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.epaper.bean.EPaperLayoutResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigitalManagerTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Object[] load(String layoutId, String date) {
        // Slot 0 holds ok or fail and tells which callback fired. Slot 1 holds the response that
        // callback received.
        final Object[] got = new Object[2];
        DigitalManager.getInstance().loadEpaperLayout(layoutId, date, new ResponseCallback<EPaperLayoutResponse>() {
            public void onStart() {
            }

            public void onSuccess(EPaperLayoutResponse r) {
                got[0] = "ok";
                got[1] = r;
            }

            public void onFail(EPaperLayoutResponse r) {
                got[0] = "fail";
                got[1] = r;
            }
        });
        // Only slot 0 is polled. It is written before slot 1, so both are set once it is non-null.
        Await.until(() -> got[0] != null);
        return got;
    }

    @Test
    public void anIssueOfThePaperLoadsAndAMissingOneFails() {
        // Layout 1 on 20240105 has an issue. Its first layout is 01版 要闻.
        Object[] found = load("1", "20240105");
        assertEquals("ok", found[0]);
        EPaperLayoutResponse issue = (EPaperLayoutResponse) found[1];
        assertEquals("20240105", issue.date);
        assertEquals("01版 要闻", issue.layouts.get(0).name);

        // A date with no issue lands in onFail, and that callback is given a null response.
        Object[] missing = load("1", "19990101");
        assertEquals("fail", missing[0]);
        assertNull(missing[1]);
    }
}
