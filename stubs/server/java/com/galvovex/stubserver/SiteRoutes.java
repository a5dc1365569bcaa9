package com.galvovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.galvovex.stubserver.Store.obj;
import static com.galvovex.stubserver.Store.str;

/**
 * Start-up and site paths: app config, column permission, columns, push client registration,
 * the web pages the app opens, the article template package, pictures, uploaded files and
 * shared-article pages.
 */
final class SiteRoutes {
    private final Store store;

    SiteRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.on("getConfig", this::config);
        s.on("getColumnPermission", this::columnPermission);
        s.on("getColumns", this::columns);
        s.on("getColumn", this::column);
        s.on("addAndroidGeTui", this::pushClient);
        s.on("weather", this::weather);
        for (Map.Entry<String, JsonElement> page : store.config.getAsJsonObject("pages").entrySet()) {
            s.on(page.getKey(), this::page);
        }
        s.onPrefix("template/", this::templatePackage);
        s.onPrefix("images/", this::image);
        s.onPrefix("uploads/", this::upload);
        s.onPrefix("share/", this::sharePage);
    }

    /** getConfig?appID=: the app config, naming this server for every address. */
    private void config(Request r) throws IOException {
        JsonObject c = Store.strip(store.config.getAsJsonObject("client"));
        c.addProperty("template", "@/template/" + str(store.template, "package"));
        r.json(c);
    }

    /** getColumnPermission?uid=&siteID=: the columns this user (-1 logged out) may see. */
    private void columnPermission(Request r) throws IOException {
        boolean member = store.findUser(r.param("uid")) != null;
        JsonArray ids = new JsonArray();
        for (JsonObject c : store.table(Store.COLUMNS)) {
            if (member || !c.has("_loginOnly")) {
                ids.add(obj("id", Store.num(c, "columnId")));
            }
        }
        r.json(obj("code", "0001", "ColumnId", ids));
    }

    /** getColumns?siteId=&parentColumnId=&version=&columnType=: the children of a column (0: the roots). */
    private void columns(Request r) throws IOException {
        JsonArray columns = new JsonArray();
        for (JsonObject c : store.children(r.intParam("parentColumnId", 0))) {
            columns.add(Store.strip(c));
        }
        r.json(obj("version", store.columnsVersion, "columns", columns));
    }

    /** getColumn?siteId=&columnId=: one column. */
    private void column(Request r) throws IOException {
        JsonObject c = store.column(r.intParam("columnId", -1));
        if (c == null) {
            r.json(404, StandInServer.error("no column " + r.param("columnId")));
        } else {
            r.json(Store.strip(c));
        }
    }

    /** addAndroidGeTui?appID=&GeTuiAppId=&deviceID=&geTuiClientId=&pushLogo=: keeps the device's push client id. */
    private void pushClient(Request r) throws IOException {
        JsonObject client = store.find(Store.PUSH_CLIENTS, "deviceID", r.param("deviceID"));
        if (client == null) {
            client = store.insert(Store.PUSH_CLIENTS, null, obj("deviceID", r.param("deviceID")));
        }
        for (String name : new String[]{"appID", "GeTuiAppId", "geTuiClientId", "pushLogo"}) {
            client.addProperty(name, r.param(name));
        }
        client.addProperty("time", Store.now());
        r.json(obj("success", "true"));
    }

    /** weather?city=: the weather of one of the seed's cities (the location column's). */
    private void weather(Request r) throws IOException {
        JsonElement weather = store.config.getAsJsonObject("weather").get(r.param("city", ""));
        if (weather == null) {
            r.json(404, StandInServer.error("no weather for " + r.param("city")));
        } else {
            r.json(weather);
        }
    }

    /**
     * A web page of the site (protocol, privacy, invite, personal centre, paper purchase, SSO,
     * votes): its text from the config, plus what the store knows about the caller.
     */
    private void page(Request r) throws IOException {
        JsonObject page = store.config.getAsJsonObject("pages").getAsJsonObject(r.path);
        StringBuilder body = new StringBuilder(str(page, "body"));
        JsonObject user = store.findUser(r.param("uid", r.param("ssoid")));
        if (r.path.startsWith("sso/")) {
            // The token must be a live login of that uid.
            String tokenUid = store.tokenUser(r.param("token", ""));
            user = tokenUid != null && tokenUid.equals(r.param("uid")) ? user : null;
            String redirect = r.param("redirectUrl", "");
            body.append(user != null ? "<p>已登录：" + str(user, "nickname") + "</p>" : "<p>未登录</p>");
            if (!redirect.isEmpty()) {
                body.append("<p><a href=\"").append(redirect).append("\">继续</a></p>");
            }
        } else if (user != null) {
            body.append("<p>用户：").append(str(user, "nickname")).append("，邀请码：").append(str(user, "userid"))
                    .append("，积分：").append(str(user, "score")).append("</p>");
            for (JsonObject grant : store.where(Store.GRANTS, "uid", str(user, "uid"))) {
                body.append("<p>已开通：").append(str(grant, "paperName")).append(" ").append(str(grant, "date"))
                        .append("</p>");
            }
        }
        r.html(html(str(page, "title"), body.toString()));
    }

    /** share/<kind>/<id>[/<fileId>]: the shared item's page. */
    private void sharePage(Request r) throws IOException {
        String[] parts = r.path.split("/");
        JsonObject item = store.item(parts.length > 2 ? parts[2] : "");
        if (item == null) {
            item = store.find(Store.LIVES, "fileId", parts.length > 2 ? parts[2] : "");
        }
        if (item == null) {
            r.json(404, StandInServer.error("nothing shared at " + r.path));
            return;
        }
        r.html(html(str(item, "title"), item.has("content") ? str(item, "content") : str(item, "attAbstract")));
    }

    /** template/<package>.zip: the article pages the detail screen loads, one per template name. */
    private void templatePackage(Request r) throws IOException {
        if (!r.path.equals("template/" + str(store.template, "package"))) {
            r.json(404, StandInServer.error("no template " + r.path));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        byte[] html = r.expand(str(store.template, "html")).getBytes(StandardCharsets.UTF_8);
        for (JsonElement name : store.template.getAsJsonArray("pages")) {
            zip.putNextEntry(new ZipEntry(name.getAsString()));
            zip.write(html);
            zip.closeEntry();
        }
        zip.close();
        r.send(200, "application/zip", bytes.toByteArray());
    }

    /** images/<name>.png: a plain picture whose colour comes from its name. */
    private void image(Request r) throws IOException {
        int hash = r.path.hashCode();
        // Mid-range channels keep text over the picture readable.
        int rgb = ((0x40 + (hash & 0x7f)) << 16) | ((0x40 + ((hash >> 8) & 0x7f)) << 8) | (0x40 + ((hash >> 16) & 0x7f));
        r.send(200, "image/png", png(64, 36, rgb));
    }

    /** uploads/<name>: a file the app uploaded. */
    private void upload(Request r) throws IOException {
        String name = r.path.substring("uploads/".length());
        byte[] data = store.file(name);
        JsonObject meta = store.find(Store.UPLOADS, "name", name);
        if (data == null || meta == null) {
            r.json(404, StandInServer.error("no upload " + name));
        } else {
            r.send(200, str(meta, "contentType"), data);
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
        for (int y = 0; y < height; y++) {
            deflate.write(0); // no filter
            for (int x = 0; x < width; x++) {
                deflate.write(rgb >> 16);
                deflate.write(rgb >> 8);
                deflate.write(rgb);
            }
        }
        deflate.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Keeps uploaded files: stored under uploads/<id>-<name>, described in the UPLOADS table. */
    static String keepUpload(Store store, Request.Part part, String owner, String purpose) {
        String safe = (part.fileName == null || part.fileName.isEmpty() ? "file" : part.fileName)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        JsonObject meta = store.insert(Store.UPLOADS, "id", obj("fileName", part.fileName, "partName", part.name,
                "contentType", part.contentType == null ? "application/octet-stream" : part.contentType,
                "size", part.data.length, "owner", owner, "purpose", purpose, "time", Store.now()));
        String name = str(meta, "id") + "-" + safe;
        meta.addProperty("name", name);
        meta.addProperty("url", "@/uploads/" + name);
        store.keepFile(name, part.data);
        return "@/uploads/" + name;
    }
}
