/*
 * Drives MemberCenterService against the server started by ServerRule, recording each callback in
 * a Recorder and waiting with Await until an outcome arrives. It covers a login that succeeds with
 * the stored password and fails with another, the comment list and its cache entry, and the
 * message list plus an HTTP error caused by changing the server address.
 */
package com.galvovex.product.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvovex.product.Await;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.digital.callback.ResponseCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemberCenterServiceTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** Records what the callback got: "ok" or "fail", and the value. */
    static class Recorder implements ResponseCallback<Object> {
        /**
         * Set only by onStart, so a test can check that onStart was called.
         */
        boolean started;
        String outcome;
        Object value;

        public void onStart() {
            started = true;
        }

        public void onSuccess(Object o) {
            outcome = "ok";
            value = o;
        }

        public void onFail(Object o) {
            outcome = "fail";
            value = o;
        }
    }

    private Recorder login(String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", "13800000001");
        params.put("password", password);
        params.put("devid", "dev-1");
        Recorder r = new Recorder();
        MemberCenterService.getInstance().postRequest(ApiUrls.getInstance().getLoginUrl(), params, r, "1");
        // Await runs the main looper so the callback can fire, and the wait ends on either
        // outcome.
        Await.until(() -> r.outcome != null);
        return r;
    }

    @Test
    public void signedPostPassesTheBodyOnCodeOneAndTheErrorOtherwise() {
        // Uses the password the store holds for this number, so the login matches whatever the
        // server was seeded with.
        Recorder ok = login(server.store().user("13800000001").get("password").getAsString());
        assertTrue(ok.started);
        assertEquals("ok", ok.outcome);
        assertTrue(((String) ok.value).contains("\"uid\":\"1001\""));

        Recorder wrong = login("nope");
        assertEquals("fail", wrong.outcome);
        // On failure the callback receives the server's error message as a String.
        assertEquals("用户名或密码错误", wrong.value);
    }

    @Test
    public void myCommentsAreParsedIntoAListAndTheBodyCachedByPage() {
        Recorder r = new Recorder();
        MemberCenterService.getInstance().getMyComments(0, "1001", r);
        Await.until(() -> r.outcome != null);

        assertEquals("ok", r.outcome);
        assertEquals(3, ((List<?>) r.value).size());
        // The cache key joins the page number and the site id; page 0 with site id 1 would give
        // "my_comment0_siteID_1".
        String cached = MemberCenterService.getInstance().cache.getAsString("my_comment0_siteID_" + ReaderApplication.siteId);
        assertTrue(cached.startsWith("{\"list\":["));
    }

    @Test
    public void messagesAreParsedAndAnHttpErrorFails() {
        Recorder r = new Recorder();
        MemberCenterService.getInstance().getMessages(0, r);
        Await.until(() -> r.outcome != null);
        assertEquals("ok", r.outcome);
        assertEquals(server.store().records("messages").size(), ((List<?>) r.value).size());

        // Appending a path segment sends later calls to a path the server does not serve, so the
        // request gets an HTTP error and the callback reports a failure.
        ReaderApplication.serverUrl += "missing/";
        Recorder missing = new Recorder();
        MemberCenterService.getInstance().getMessages(0, missing);
        Await.until(() -> missing.outcome != null);
        assertEquals("fail", missing.outcome);
    }
}
