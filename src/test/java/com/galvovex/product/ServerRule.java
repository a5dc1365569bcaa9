package com.galvovex.product;

import com.galvovex.stubserver.StandInServer;
import com.galvovex.stubserver.Store;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in server at the app's address (port 18089) for each test, with a fresh store.
 */
public class ServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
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
        before();
    }

    public Store store() {
        return server.store();
    }
}
