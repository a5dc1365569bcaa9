package com.galvovex.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the app's own news and member-centre server (config, columns, articles, live
 * rooms, comments, member centre, submissions, e-paper, questions, analytics gateway), which
 * can't be had here. It runs on the JDK's com.sun.net.httpserver, answers every path the app
 * calls from its own {@link Store} (seeded from the JSON files under stand-in-server/ on the class
 * path) and keeps what the app sends in memory.
 *
 * <p>Tests start it with {@link #start(int)} and read its store; {@link #main} starts it alone on
 * the app's address, http://127.0.0.1:18089/.
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 18089;

    /** One server path's handling. */
    interface Route {
        void handle(Request request) throws IOException;
    }

    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<String, Route>();
    private final String base;
    private final Store store;
    private HttpServer server;
    private ExecutorService executor;

    private StandInServer(int port) {
        base = "http://127.0.0.1:" + port + "/";
        store = new Store(base);
        new SiteRoutes(store).register(this);
        new NewsRoutes(store).register(this);
        new ActionRoutes(store).register(this);
        new MemberRoutes(store).register(this);
        new SubmitRoutes(store).register(this);
    }

    /** Starts a server on 127.0.0.1 at the given port, with a fresh store from the seed. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.dispatch(exchange);
            }
        });
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The data the server answers from; tests read it and make the calls only a test may make. */
    public Store store() {
        return store;
    }

    /** The address the server answers on, ending with "/". */
    public String baseUrl() {
        return base;
    }

    public static void main(String[] args) throws IOException {
        start(DEFAULT_PORT);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + DEFAULT_PORT + "/");
    }

    void on(String path, Route route) {
        routes.put(path, route);
    }

    /** A route for every path under the prefix ("uploads/"). */
    void onPrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = null;
        try {
            request = new Request(exchange, base);
            Route route = routes.get(request.path);
            if (route == null) {
                for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                    if (request.path.startsWith(e.getKey())) {
                        route = e.getValue();
                        break;
                    }
                }
            }
            if (route == null) {
                request.json(404, error("no such path: " + request.path));
                return;
            }
            // One call at a time against the store; tests reading it take the same lock.
            synchronized (store) {
                route.handle(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (request != null && !request.answered()) {
                request.json(500, error(String.valueOf(e)));
            }
        } finally {
            exchange.close();
        }
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
