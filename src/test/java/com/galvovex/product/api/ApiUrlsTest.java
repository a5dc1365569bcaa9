/*
 * Checks that ApiUrls.postSignedRequest sends a form body with the caller's parameters plus
 * signing fields. It points the call at a local HttpServer on a free port, which decodes each form
 * pair into the received map and answers with a fixed JSON body. The tests then recompute the
 * expected sign from the random and timestamp values that were received, using EncryptUtils.md5.
 */
package com.galvovex.product.api;

import static org.junit.Assert.assertEquals;

import com.galvovex.product.util.EncryptUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {
    private HttpServer server;
    private final Map<String, String> received = new TreeMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back with
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/member/login", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns 0 or -1, collecting the whole body before it is parsed.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                // Splitting at the first '=' only keeps any '=' inside a value. A pair with no '='
                // is stored with an empty value, and the TreeMap keeps the keys sorted.
                received.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] reply = "{\"code\":\"1\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void signedPostCarriesSortedKeysAndAVerifiableSign() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", "13800000000");
        params.put("password", "secret");
        params.put("devid", "dev-1");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/member/login";

        Response<String> response = ApiUrls.getInstance().postSignedRequest(url, params, "2").execute();

        assertEquals("{\"code\":\"1\"}", response.body());
        // keys lists the caller's parameter names, sorted and joined by commas, without the
        // signing fields.
        assertEquals("devid,password,phone", received.get("keys"));
        assertEquals("dev-1", received.get("devid"));
        // No token is sent here, so the field arrives empty. version carries the third argument of
        // postSignedRequest.
        assertEquals("", received.get("token"));
        assertEquals("2", received.get("version"));
        // The secret is the md5 of devid, random, timestamp, token and version as key=value pairs
        // joined by & in alphabetical order. The empty token still appears as "token=".
        String secret = EncryptUtils.md5("devid=dev-1&random=" + received.get("random") + "&timestamp="
                + received.get("timestamp") + "&token=&version=2");
        // The sign is the md5 of the caller's parameters in sorted key=value form, followed by
        // secret= and the secret.
        String expected = EncryptUtils.md5("devid=dev-1&password=secret&phone=13800000000&secret=" + secret);
        assertEquals(expected, received.get("sign"));
    }

    @Test
    public void signedPostAcceptsANumericValue() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        // An Integer value has to be sent as the decimal text "2" and signed as that text.
        params.put("page", 2);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/member/login";

        Response<String> response = ApiUrls.getInstance().postSignedRequest(url, params, "2").execute();

        assertEquals("{\"code\":\"1\"}", response.body());
        assertEquals("2", received.get("page"));
        String secret = EncryptUtils.md5("devid=&random=" + received.get("random") + "&timestamp="
                + received.get("timestamp") + "&token=&version=2");
        assertEquals(EncryptUtils.md5("page=2&secret=" + secret), received.get("sign"));
    }
}
