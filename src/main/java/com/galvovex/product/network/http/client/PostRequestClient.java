/*
 * Sends HTTP requests through one shared OkHttp client and turns each outcome into a single text
 * callback. The three public calls only build a Request. enqueue calls onStart, hands the call to
 * OkHttp's own threads and reads the whole reply body as text, and deliver then posts onSuccess or
 * onFail to the main looper. No state is kept between calls apart from the client and the handler.
 */
package com.galvovex.product.network.http.client;

import android.os.Handler;
import android.os.Looper;

import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP calls whose reply body is handed back as text: GET, form POST and a one-file
 * multipart upload. onStart runs at once on the caller's thread; onSuccess (2xx reply, the body)
 * and onFail (the error body, or the exception text when no reply came) run on the main thread.
 */
public class PostRequestClient {
    private static final String TAG = "PostRequestClient";
    /**
     * volatile, used with the double check in getInstance, so a thread never sees a half-built
     * instance and only one is made.
     */
    private static volatile PostRequestClient instance;

    /**
     * One client serves all calls, so they share its connection pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PostRequestClient() {
    }

    public static PostRequestClient getInstance() {
        if (instance == null) {
            synchronized (PostRequestClient.class) {
                if (instance == null) {
                    instance = new PostRequestClient();
                }
            }
        }
        return instance;
    }

    /**
     * GET url.
     */
    public void request(String url, ResponseCallback<String> callback) {
        LogUtil.logInfo(TAG, "GET " + url);
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    /**
     * POST params to url as an url-encoded form. Entries with a null value are left out.
     */
    public void post(String url, HashMap<String, ?> params, ResponseCallback<String> callback) {
        LogUtil.logInfo(TAG, "POST " + url + " " + params);
        FormBody.Builder form = new FormBody.Builder();
        // A null map sends an empty form.
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Values of any type are sent as their toString, so an Integer 3 becomes "3".
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    /**
     * POST the file at filePath to url as multipart/form-data, in one part named "file" that
     * carries the file's own name.
     */
    public void uploadFile(String url, String filePath, ResponseCallback<String> callback) {
        LogUtil.logInfo(TAG, "UPLOAD " + url + " " + filePath);
        File file = new File(filePath);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(mediaTypeOf(file.getName()), file))
                .build();
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    private void enqueue(Request request, final ResponseCallback<String> callback) {
        // onStart runs here, synchronously, before the request is queued. A null callback still
        // sends the request but reports nothing.
        if (callback != null) {
            callback.onStart();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached when no reply came, such as a connection error, timeout or cancel.
                // onFail then gets the exception's toString.
                LogUtil.logWarn(TAG, "failed " + call.request().url() + ": " + e);
                deliver(callback, false, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The whole body is read into memory. The finally closes it whether or not
                    // reading succeeds.
                    body = response.body().string();
                } finally {
                    response.body().close();
                }
                // isSuccessful is true for codes 200 to 299, so a 404 reply reaches onFail
                // carrying the error page body.
                deliver(callback, response.isSuccessful(), body);
            }
        });
    }

    private void deliver(final ResponseCallback<String> callback, final boolean success, final String text) {
        if (callback == null) {
            return;
        }
        // OkHttp calls back on its worker threads, and posting to the main looper lets the
        // callbacks touch views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onFail(text);
                }
            }
        });
    }

    // Image types by file extension; anything else is sent as raw bytes.
    private static MediaType mediaTypeOf(String fileName) {
        // The name is lower-cased first, so Photo.JPG is sent as image/jpeg.
        String name = fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return MediaType.parse("image/png");
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return MediaType.parse("image/jpeg");
        }
        return MediaType.parse("application/octet-stream");
    }
}
