package com.galvovex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP call: the path, every parameter from the query and the body (url-encoded form or
 * multipart, whatever the method), the uploaded files, and the ways to answer it.
 */
final class Request {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A file part of a multipart body. */
    static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    final String method;
    /** Path without the leading "/", repeated slashes folded: "member/login". */
    final String path;
    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    final List<Part> files = new ArrayList<Part>();
    private final HttpExchange exchange;
    private final String base;
    private boolean answered;

    Request(HttpExchange exchange, String base) throws IOException {
        this.exchange = exchange;
        this.base = base;
        this.method = exchange.getRequestMethod();
        String p = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        this.path = p.startsWith("/") ? p.substring(1) : p;
        parseQuery(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type);
        } else if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The first value of a parameter, or null. */
    String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The first value, or def when it is missing or blank. */
    String param(String name, String def) {
        String v = param(name);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    List<String> all(String name) {
        List<String> values = params.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    /** A JSON reply; every "@/..." address in it becomes an address on this server. */
    void json(JsonElement body) throws IOException {
        json(200, body);
    }

    void json(int status, JsonElement body) throws IOException {
        send(status, "application/json; charset=utf-8", expand(GSON.toJson(body)).getBytes(StandardCharsets.UTF_8));
    }

    /** A plain text reply: a bare true/false, a number. */
    void text(String body) throws IOException {
        send(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    void html(String body) throws IOException {
        send(200, "text/html; charset=utf-8", expand(body).getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] body) throws IOException {
        answered = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    boolean answered() {
        return answered;
    }

    /** Turns the seed's server-relative addresses ("@/images/a.png") into full ones. */
    String expand(String text) {
        return expand(text, base);
    }

    static String expand(String text, String base) {
        return text.replace("\"@/", "\"" + base);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void parseQuery(String query) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            add(name, value);
        }
    }

    private void add(String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
    }

    /** Splits a multipart body on its boundary; parts with a file name are files, the rest fields. */
    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = data;
            if (part.fileName != null) {
                files.add(part);
            } else if (part.name != null) {
                add(part.name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String header, String name) {
        int i = header.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = header.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        int end = header.indexOf('"', start);
        return end < 0 ? null : header.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
