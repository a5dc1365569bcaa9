/*
 * Tests HttpUtils against two servers. Form posts and picture uploads go to the stub server, which
 * records what it received in its store. A bare HttpServer on a free port records the raw query of
 * each upload so the tests can check which query parameters are sent. Every reply, whether failed
 * or without a body, comes back as a map with a success entry.
 */
package com.galvovex.product.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void formPostMapsBareAndFailedRepliesOntoSuccess() {
        HttpUtils http = new HttpUtils();
        ArrayList<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("content", "路灯坏了"));
        form.add(new BasicNameValuePair("userID", "1001"));

        // A good form post reports success as the string true, and the store records the
        // submission content.
        assertEquals("true", http.postFormToMap(ReaderApplication.serverUrl + "tipoff", form).get("success"));
        List<JsonObject> sent = server.store().records("submissions");
        assertEquals("路灯坏了", sent.get(sent.size() - 1).get("content").getAsString());

        // An empty form and an unknown path are both mapped onto success false rather than
        // throwing.
        assertEquals("false", http.postFormToMap(ReaderApplication.serverUrl + "tipoff",
                new ArrayList<NameValuePair>()).get("success"));
        assertEquals("false", http.postFormToMap(ReaderApplication.serverUrl + "nothing", form).get("success"));
    }

    @Test
    public void multipartUploadSendsTheBytesAndReportsProgress() throws Exception {
        final List<Integer> progress = new ArrayList<>();
        // Progress messages are posted to the main looper. They are collected only when it is
        // idled after the upload.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add(msg.getData().getInt("uploadProgress"));
            }
        };
        // The image is 3000 bytes, all set to 7, so the bytes the store keeps can be compared in
        // full.
        byte[] image = new byte[3000];
        Arrays.fill(image, (byte) 7);

        HashMap<String, Object> reply = new HttpUtils().uploadBytes("picture", handler, ReaderApplication.serverUrl,
                "upload", "", "1", new ArrayList<>(Arrays.asList(image)), new ArrayList<>(Arrays.asList("a.jpg")), "1001");
        // This idle delivers the queued progress messages to handleMessage before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("true", reply.get("success").toString());
        JSONObject file = ((JSONArray) reply.get("fileList")).getJSONObject(0);
        assertEquals("a.jpg", file.getString("name"));
        // The reply's file url is the key under which the store kept the uploaded bytes.
        assertArrayEquals(image, server.store().uploadedFile(file.getString("url")));
        // The last progress value reported is 99.
        assertEquals(99, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void uploadsWithoutUniqidOrSiteStillSendTheirQueryAndAReplyWithoutFileListGivesNoFiles() throws Exception {
        final List<String> queries = new ArrayList<>();
        // Port 0 lets the system pick a free port. The handler keeps each raw query in arrival
        // order and answers with success but no fileList.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            byte[] reply = "{\"success\":true}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        plain.start();
        try {
            String root = "http://127.0.0.1:" + plain.getAddress().getPort() + "/";
            File video = File.createTempFile("clip", ".mp4");
            Files.write(video.toPath(), new byte[100]);
            Handler handler = new Handler(Looper.getMainLooper());

            // The empty string and the null passed here are the arguments the test name calls
            // missing. The picture query still carries fileType and userId.
            new HttpUtils().uploadBytes("picture", handler, root, "upload", "", null,
                    new ArrayList<>(Arrays.asList(new byte[10])), new ArrayList<>(Arrays.asList("a.jpg")), "1001");
            // The video upload takes no user id. A reply without fileList gives an empty list.
            assertEquals(0, new HttpUtils().uploadVideoFiles("video", handler, root, "upload", "", null,
                    new ArrayList<>(Arrays.asList(video.getPath())), new ArrayList<>(Arrays.asList("v.mp4"))).size());

            // The calls run one after another, so the queries arrive in call order.
            assertEquals(Arrays.asList("fileType=picture&userId=1001", "fileType=video"), queries);
        } finally {
            // The server is stopped inside finally so its port is freed even when an assert fails.
            plain.stop(0);
        }
    }
}
