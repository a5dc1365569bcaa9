/*
 * Downloads column or article JSON over HTTP and stores it in the local cache through
 * ColumnFileCache, optionally also writing a JavaScript template file. The downloadColumn and
 * downloadColumnWithTemplate entry points both end in downloadColumnValidated. That method decides
 * between reusing the cache and fetching with openUrlStream, then saves the bytes and hands them
 * to saveArticleTemplate. The url field is reassigned by every openUrlStream and downloadText
 * call. The static flag ReaderApplication.columnForceRefresh is read and cleared during
 * validation.
 */
package com.galvovex.product.download;

import android.content.Context;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDownloader {

    // 下载栏目/文章数据并写入本地缓存

    private URL url = null;
    private static final String TAG = "ArticleDownloader";

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Only checks that the first and last characters form a matching bracket pair, without
     * parsing; an empty string returns false.
     */
    private boolean isJsonLike(String content) {
        if (content.startsWith("[")) {
            return content.endsWith("]");
        } else if (content.startsWith("{")) {
            return content.endsWith("}");
        }
        return false;
    }

    /**
     * Plain download with no template and no JSON-shape check.
     */
    public int downloadColumn(Context context, String urlStr, String cachePath, String cacheFile, int type) {
        return downloadColumnWithTemplate(context, urlStr, cachePath, cacheFile, type, null, null);
    }

    /**
     * Returns the response body stream, or null when the URL is rejected or the connection fails;
     * the caller must close the stream.
     */
    public InputStream openUrlStream(String urlStr) {
        LogUtil.logInfo(TAG, "getInputStreamFromUrl:--->" + urlStr);
        InputStream urlStream = null;
        // Only http and https URLs are opened; other schemes are logged and give null.
        if (urlStr != null && ("".equals(urlStr) || urlStr.startsWith("http://") || urlStr.startsWith("https://"))) {
            try {
                url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect timeout is 5 seconds and read timeout 10 seconds.
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(10 * 1000);
                urlStream = conn.getInputStream();
            } catch (MalformedURLException e) {
                LogUtil.logInfo(TAG, "getInputStreamFromUrl:MalformedURLException, url=== " + urlStr);
            } catch (IOException e) {
                LogUtil.logInfo(TAG, "getInputStreamFromUrl: IOException, " + e.toString());
            }
        } else {
            LogUtil.logInfo(TAG, "getInputStreamFromUrl: url error, url=== " + urlStr);
        }
        return urlStream;
    }

    /**
     * Same as downloadColumn but with a template; skips the JSON-shape check.
     */
    public int downloadColumnWithTemplate(Context context, String urlStr, String cachePath, String cacheFile, int type, String templatePath, Map<String, String> extendParams) {
        return downloadColumnValidated(context, urlStr, cachePath, cacheFile, type, templatePath, extendParams, false);
    }

    /**
     * Builds a script of the form var articleJson=<json>; followed by one var per extra parameter,
     * and writes it twice.
     */
    public boolean saveArticleTemplate(String json, Context context, String templatePath, Map<String, String> extendParams, String cachePath) {
        String res = "var articleJson =";
        JSONObject jsonObject = null;
        String trimJson = null;
        try {
            jsonObject = new JSONObject(json);
            trimJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If parsing failed, trimJson is still null and the script gets the literal text null.
        res = res + trimJson + ";";

        if (extendParams != null) {
            for (String key : extendParams.keySet()) {
                // Map keys go in unescaped as variable names; only the values pass through
                // escapeJsString.
                res += ("var " + key + "='" + escapeJsString(extendParams.get(key)) + "';");
            }
        }

        ColumnFileCache.saveFile(context, cachePath, templatePath, res.getBytes(), ColumnFileCache.getDefaultType());
        // The second copy goes to a fixed localClientTemplate folder, and only its save result is
        // returned.
        return ColumnFileCache.saveFile(context, "FounderReader" + File.separator + "localClientTemplate", templatePath, res.getBytes(),
                ColumnFileCache.getDefaultType());
    }

    /**
     * Returns 1 when a fresh cache is reused, 0 when new data was downloaded and saved, and -1 on
     * any failure, rejected body or exception.
     */
    public int downloadColumnValidated(Context context, String urlStr, String cachePath, String cacheFile, int type, String templatePath, Map<String, String> extendParams, boolean httpsJson) {
        int ret = -1;

        InputStream inputStream = null;

        try {
            if (ColumnFileCache.hasCacheFile(context, cachePath, cacheFile, type)) {
                // 已有缓存：栏目列表缓存未超过5分钟且无需强制刷新时直接使用缓存
                LogUtil.logDebug("AAA", "AAA---download-column-0:" + urlStr);
                File cacheRawFile = ColumnFileCache.getCacheFile(context, cachePath, cacheFile, type);
                Date nowTime = new Date();
                Date cacheTime = new Date(cacheRawFile.lastModified());
                // Only getArticles_columnId_ caches get the 5-minute window; e.g. a file modified
                // 240000 ms ago is below 300000, so the cache is used unless a forced refresh is
                // pending.
                if (cacheFile.indexOf("getArticles_columnId_") != -1 && (nowTime.getTime() - cacheTime.getTime()) < 5 * 60 * 1000 && !ReaderApplication.columnForceRefresh) {
                    LogUtil.logDebug("AAA", "AAA-download-column-0.1:");
                    ret = 1;
                    return ret;
                }
                // Clearing the flag here means one forced refresh is used up by a single download
                // attempt.
                ReaderApplication.columnForceRefresh = false;
                LogUtil.logDebug("AAA", "AAA-download-column-0.2:");
                inputStream = openUrlStream(urlStr);
                if (inputStream != null) {
                    byte[] jsonBuffer = ColumnFileCache.readStream(inputStream);
                    String json = new String(jsonBuffer, "UTF-8").trim();
                    // With httpsJson set, a body that is not bracket-shaped is rejected before
                    // anything is written.
                    if (httpsJson && !isJsonLike(json)) {
                        ret = -1;
                        return ret;
                    }
                    // In this branch an empty body or the text null leaves the existing cache
                    // untouched.
                    if (jsonBuffer != null && jsonBuffer.length > 0 && !json.equals("null")) {
                        boolean saved = ColumnFileCache.saveFile(context, cachePath, cacheFile, jsonBuffer, type);

                        if (templatePath != null) {
                            saveArticleTemplate(new String(jsonBuffer, "UTF-8"), context, templatePath, extendParams, cachePath);
                        }

                        if (saved) {
                            LogUtil.logDebug("AAA", "AAA-download-column-0.3:");
                            ret = 0;
                        }
                    }
                }
            } else {
                LogUtil.logDebug("AAA", "AAA---download-column-1:" + urlStr);
                inputStream = openUrlStream(urlStr);
                byte[] jsonBuffer = ColumnFileCache.readStream(inputStream);
                if (jsonBuffer != null && jsonBuffer.length > 0) {
                    String json = new String(jsonBuffer, "UTF-8").trim();
                    if (httpsJson && !isJsonLike(json)) {
                        ret = -1;
                        return ret;
                    }
                    boolean saved = ColumnFileCache.saveFile(context, cachePath, cacheFile, jsonBuffer, type);

                    if (templatePath != null) {
                        saveArticleTemplate(json, context, templatePath, extendParams, cachePath);
                    }

                    if (saved) {
                        ret = 0;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early returns.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Returns the body with line breaks removed, since readLine strips them and lines are joined
     * directly. It returns whatever was read before an error, or an empty string.
     */
    public String downloadText(String urlStr) {
        StringBuffer sb = new StringBuffer();
        System.out.println("down start");
        String line = null;
        BufferedReader buffer = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
