/*
 * A JUnit rule that starts a StandInServer on its default port before each test and stops it
 * after, exposing the server's Store so tests can seed and read data. before also resets static
 * state in the app that would otherwise carry over between tests. restart runs the same steps
 * again.
 */
package com.galvovex.product;

import android.os.SystemClock;

import com.galvovex.product.digital.permission.ClickGuard;
import com.galvovex.product.newsdetail.api.PraiseStore;
import com.galvovex.stubserver.StandInServer;
import com.galvovex.stubserver.Store;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Runs the stand-in server at the app's address (port 18089) for each test, with a fresh store.
 */
public class ServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
        // Tap guards keep their last tap in static fields, which outlive a test while the clock and
        // the main looper start again: a tap of an earlier test must not swallow this test's taps.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The flag is static, so this one write re-arms every ButterKnife debounced click listener
        // at once.
        enabled.setBoolean(null, true);
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Dated one second before the current uptime, so a tap at the start of the test is
        // measured against that time rather than against an earlier test's clock.
        lastClick.setLong(null, SystemClock.uptimeMillis() - 1000);
        // So does the praise store, open on an earlier test's reader.db: this test's app opens its own.
        Field praises = PraiseStore.class.getDeclaredField("instance");
        praises.setAccessible(true);
        praises.set(null, null);
    }

    @Override
    protected void after() {
        stop();
    }

    /** Takes the server down, as when the network or the server fails. */
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Brings a stopped server back, with a fresh store. */
    public void restart() throws Throwable {
        // Reuses before, so the static resets happen again along with the new server start.
        before();
    }

    public Store store() {
        return server.store();
    }
}
