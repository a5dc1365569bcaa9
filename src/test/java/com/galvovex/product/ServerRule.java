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
        server.stop();
    }

    public Store store() {
        return server.store();
    }
}
