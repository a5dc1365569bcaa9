package com.galvovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the stand-in server knows: the seed read from stand-in-server/*.json on the class path
 * (config, columns and modules, articles and authors, live rooms, comments, e-paper, questions,
 * ask-government, users) and every record the app's calls add, all as Gson objects in named
 * tables, in memory only.
 *
 * <p>Seed addresses are written "@/path" and become addresses on the running server in every
 * reply. Fields whose name starts with "_" are the store's own and never leave it in a reply.
 * Tests read the tables through the public synchronized methods; the server answers each call
 * while holding this store's lock.
 */
public class Store {
    // Tables from the seed.
    public static final String COLUMNS = "columns";
    public static final String MODULES = "modules";
    public static final String ARTICLES = "articles";
    public static final String AUTHORS = "authors";
    public static final String LIVES = "lives";
    public static final String PAPERS = "papers";
    public static final String ISSUES = "issues";
    public static final String QUESTION_TYPES = "questionTypes";
    /** Question subjects (the "问吧" questions that users follow and ask into). */
    public static final String SUBJECTS = "subjects";
    public static final String MESSAGES = "messages";
    // Tables the seed starts and the app's calls add to.
    public static final String USERS = "users";
    public static final String COMMENTS = "comments";
    /** Questions asked into a subject, with their answers once given. */
    public static final String ASKS = "asks";
    /** Ask-government and interaction submissions (saveQa, tipoff). */
    public static final String SUBMISSIONS = "submissions";
    // Tables only the app's calls fill.
    public static final String PRAISES = "praises";
    public static final String COLLECTIONS = "collections";
    public static final String SUBSCRIPTIONS = "subscriptions";
    public static final String FOLLOWS = "follows";
    public static final String QUESTION_FOLLOWS = "questionFollows";
    public static final String JOINS = "joins";
    public static final String REPORTS = "reports";
    /** Readers' feedback (feedback). */
    public static final String FEEDBACKS = "feedbacks";
    /** Analytics gateway events. */
    public static final String EVENTS = "events";
    public static final String PUSH_CLIENTS = "pushClients";
    /** Points tasks granted (amuc event1). */
    public static final String TASKS = "tasks";
    /** Uploaded files' descriptions; the bytes are in {@link #uploadedFile(String)}. */
    public static final String UPLOADS = "uploads";
    /** Third-party logins waiting to be bound to a phone account. */
    public static final String PENDING = "pendingLogins";
    /** Paid e-paper issues granted by a test. */
    public static final String GRANTS = "paperGrants";

    private static final String SEED = "/stand-in-server/";

    final JsonObject config;
    final JsonObject template;
    final JsonObject cats;
    final long columnsVersion;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Login token to uid. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private int nextId;
    private int nextUid;
    /** While true, moduleView answers wait (see holdModules). */
    private boolean modulesHeld;
    /** The server's own address, for the copies tests read. */
    private final String base;

    Store(String base) {
        this.base = base;
        config = seed("config.json").getAsJsonObject();
        template = seed("template.json").getAsJsonObject();
        JsonObject columns = seed("columns.json").getAsJsonObject();
        columnsVersion = columns.get("version").getAsLong();
        load(COLUMNS, columns.get("columns"));
        load(MODULES, columns.get("modules"));
        JsonObject articles = seed("articles.json").getAsJsonObject();
        load(ARTICLES, articles.get("articles"));
        load(AUTHORS, articles.get("authors"));
        load(LIVES, seed("lives.json"));
        load(COMMENTS, seed("comments.json"));
        JsonObject epaper = seed("epaper.json").getAsJsonObject();
        load(PAPERS, epaper.get("papers"));
        load(ISSUES, epaper.get("issues"));
        JsonObject questions = seed("questions.json").getAsJsonObject();
        load(QUESTION_TYPES, questions.get("types"));
        load(SUBJECTS, questions.get("subjects"));
        load(ASKS, questions.get("asks"));
        JsonObject askgov = seed("askgov.json").getAsJsonObject();
        cats = askgov.getAsJsonObject("cats");
        load(SUBMISSIONS, askgov.get("submissions"));
        load(USERS, seed("users.json"));
        load(MESSAGES, config.get("messages"));
        for (String name : new String[]{PRAISES, COLLECTIONS, SUBSCRIPTIONS, FOLLOWS, QUESTION_FOLLOWS, JOINS,
                REPORTS, FEEDBACKS, EVENTS, PUSH_CLIENTS, TASKS, UPLOADS, PENDING, GRANTS}) {
            tables.put(name, new ArrayList<JsonObject>());
        }
        // New records take ids above every seeded one.
        for (String name : new String[]{ARTICLES, LIVES, COMMENTS, ISSUES, SUBJECTS, ASKS, SUBMISSIONS, MESSAGES}) {
            for (JsonObject o : table(name)) {
                nextId = Math.max(nextId, num(o, o.has("fileId") ? "fileId" : "id"));
            }
        }
        nextId++;
        for (JsonObject u : table(USERS)) {
            nextUid = Math.max(nextUid, num(u, "uid"));
        }
        nextUid++;
    }

    // ------------------------------------------------------------------ read by tests

    /** Copies of a table's records (the constants above), with addresses made full. */
    public synchronized List<JsonObject> records(String table) {
        List<JsonObject> copies = new ArrayList<JsonObject>();
        for (JsonObject o : table(table)) {
            copies.add(full(o));
        }
        return copies;
    }

    /** Adds a copy of record to a table under a fresh fileId (tests seed long lists with it); returns the id. */
    public synchronized int add(String table, JsonObject record) {
        return num(insert(table, "fileId", record.deepCopy()), "fileId");
    }

    /** A copy of the user with this phone, uid or userid, or null. */
    public synchronized JsonObject user(String phoneOrId) {
        JsonObject u = userByPhone(phoneOrId);
        if (u == null) {
            u = findUser(phoneOrId);
        }
        return u == null ? null : full(u);
    }

    /** The token of the user's live login, or null when logged out. */
    public synchronized String tokenOf(String uid) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(uid)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** A copy of the article, with its praise and click counters. */
    public synchronized JsonObject article(int fileId) {
        JsonObject a = find(ARTICLES, "fileId", String.valueOf(fileId));
        return a == null ? null : full(a);
    }

    public synchronized int commentCount(int newsId) {
        return countComments(newsId);
    }

    /** The bytes of an upload, by its address or the last part of it; null if unknown. */
    public synchronized byte[] uploadedFile(String urlOrName) {
        int i = urlOrName.lastIndexOf("uploads/");
        return files.get(i < 0 ? urlOrName : urlOrName.substring(i + "uploads/".length()));
    }

    /**
     * Grants a user one issue of a paid paper; only a test may do this (the app has no call for
     * it). date is yyyyMMdd or yyyy-MM-dd.
     */
    public synchronized void grantPaper(String uid, String paperName, String date) {
        table(GRANTS).add(obj("uid", uidOf(uid), "paperName", paperName, "date", dashed(date)));
    }

    /**
     * Holds the moduleView answers until called with false, so that a test can have them arrive
     * after other answers; only a test calls it.
     */
    public synchronized void holdModules(boolean hold) {
        modulesHeld = hold;
        notifyAll();
    }

    /** Waits while the module answers are held; the caller holds this store's lock, which waiting frees. */
    void awaitModules() throws InterruptedException {
        while (modulesHeld) {
            wait();
        }
    }

    // ------------------------------------------------------------------ tables

    List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            throw new IllegalArgumentException("no table " + name);
        }
        return t;
    }

    /** The first record whose field has this value (compared as text). */
    JsonObject find(String table, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : table(table)) {
            if (value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : table(table)) {
            if (value != null && value.equals(str(o, field))) {
                found.add(o);
            }
        }
        return found;
    }

    /** Adds a record, giving it a fresh id under idField (when not null); returns it. */
    JsonObject insert(String table, String idField, JsonObject record) {
        if (idField != null) {
            record.addProperty(idField, nextId++);
        }
        table(table).add(record);
        return record;
    }

    void keepFile(String name, byte[] data) {
        files.put(name, data);
    }

    byte[] file(String name) {
        return files.get(name);
    }

    // ------------------------------------------------------------------ users and logins

    JsonObject findUser(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        JsonObject u = find(USERS, "uid", id);
        return u != null ? u : find(USERS, "userid", id);
    }

    JsonObject userByPhone(String phone) {
        return find(USERS, "phone", phone);
    }

    /** The uid of the user this uid or userid names; the id itself when no user has it. */
    String uidOf(String id) {
        JsonObject user = findUser(id);
        return user != null ? str(user, "uid") : id;
    }

    /** Both ids (uid or userid) name the same registered user. */
    boolean sameUser(String a, String b) {
        JsonObject user = findUser(a);
        return user != null && user == findUser(b);
    }

    /** A uid no user has yet. */
    String reserveUid() {
        return String.valueOf(nextUid++);
    }

    /** A new user; uid null takes the next one. The userid is derived from the uid. */
    JsonObject newUser(String uid, String phone, String password, String nickname, String head) {
        uid = uid != null ? uid : reserveUid();
        JsonObject u = obj("uid", uid, "userid", String.valueOf(49000 + Integer.parseInt(uid)),
                "username", phone != null ? phone : nickname, "nickname", nickname != null ? nickname : "手机用户",
                "phone", phone, "password", password, "email", "", "birthday", "", "sex", "1", "score", 0,
                "head", head != null ? head : "", "accounts", new JsonObject(), "created", now());
        table(USERS).add(u);
        return u;
    }

    String login(JsonObject user, String devid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "uid"));
        user.addProperty("devid", devid);
        user.addProperty("lastLogin", now());
        return token;
    }

    /** The uid a live token belongs to, or null. */
    String tokenUser(String token) {
        return tokens.get(token);
    }

    void logout(String token) {
        tokens.remove(token);
    }

    /** The member part of an Account reply. */
    JsonObject member(JsonObject user, String token) {
        JsonObject m = obj("uid", str(user, "uid"), "userid", str(user, "userid"), "token", token,
                "username", str(user, "username"), "nickname", str(user, "nickname"), "email", str(user, "email"),
                "birthday", str(user, "birthday"), "phone", str(user, "phone"), "sex", str(user, "sex"),
                "score", str(user, "score"), "head", str(user, "head"));
        return m;
    }

    // ------------------------------------------------------------------ columns and articles

    JsonObject column(int id) {
        return find(COLUMNS, "columnId", String.valueOf(id));
    }

    List<JsonObject> children(int parentId) {
        return where(COLUMNS, "parentColumnId", String.valueOf(parentId));
    }

    JsonObject findArticle(String fileId) {
        return find(ARTICLES, "fileId", fileId);
    }

    /** The live room with this fileId, or whose feed holds a post with it; null if none. */
    JsonObject liveOf(String fileId) {
        for (JsonObject live : table(LIVES)) {
            if (str(live, "fileId").equals(fileId)) {
                return live;
            }
            for (JsonElement post : live.getAsJsonArray("_posts")) {
                if (str(post.getAsJsonObject(), "fileId").equals(fileId)) {
                    return live;
                }
            }
        }
        return null;
    }

    List<JsonObject> articlesOf(int columnId) {
        return where(ARTICLES, "columnId", String.valueOf(columnId));
    }

    /** An article, ask-government or interaction submission, or question subject by id. */
    JsonObject item(String id) {
        JsonObject o = findArticle(id);
        if (o == null) {
            o = find(SUBMISSIONS, "fileId", id);
        }
        return o != null ? o : find(SUBJECTS, "fileId", id);
    }

    /** An item as listed: an article row, a submission (AskGovBean) or a subject (QuestionListBean). */
    JsonObject itemView(JsonObject item) {
        return item.has("articleType") ? row(item) : item.has("kind") ? submission(item) : subject(item, null);
    }

    int countComments(int newsId) {
        return where(COMMENTS, "newsId", String.valueOf(newsId)).size();
    }

    /** An article as a list row: no body, counters from the store, its addresses. */
    JsonObject row(JsonObject a) {
        JsonObject r = strip(a);
        r.remove("content");
        int id = num(a, "fileId");
        r.addProperty("countDiscuss", countComments(id));
        if (!r.has("contentUrl")) {
            r.addProperty("contentUrl", "@/getArticleContent?fileId=" + id + "&columnId=" + num(a, "columnId"));
        }
        if (!r.has("shareUrl")) {
            r.addProperty("shareUrl", "@/share/article/" + id);
        }
        JsonObject column = column(num(a, "columnId"));
        if (column != null) {
            r.addProperty("colName", str(column, "columnName"));
        }
        JsonArray images = a.has("_images") ? a.getAsJsonArray("_images") : new JsonArray();
        if ("1".equals(str(a, "articleType"))) {
            for (int i = 0; i < images.size() && i < 3; i++) {
                r.add("pic" + i, images.get(i).getAsJsonObject().get("imageUrl"));
            }
        }
        r.addProperty("picCount", images.size());
        if ("7".equals(str(a, "articleType"))) {
            // An activity row is also read as an ActivityBean.
            r.addProperty("participatorNum", where(JOINS, "articleId", String.valueOf(id)).size());
            r.addProperty("theNewsID", id);
            r.add("theContentUrl", r.get("contentUrl"));
            r.add("theShareUrl", r.get("shareUrl"));
        }
        return r;
    }

    /** The article-detail JSON (NewsDetailResponse) of an article or a submission, or null. */
    JsonObject detail(String fileId) {
        JsonObject a = findArticle(fileId);
        if (a == null) {
            JsonObject s = find(SUBMISSIONS, "fileId", fileId);
            return s == null ? null : submissionDetail(s);
        }
        int id = num(a, "fileId");
        JsonObject d = obj("fileId", id, "articleType", num(a, "articleType"), "title", str(a, "title"),
                "subtitle", str(a, "attAbstract"), "content", str(a, "content"), "publishtime", str(a, "publishtime"),
                "source", str(a, "source"), "editor", str(a, "editor"), "countClick", num(a, "countClick"),
                "countPraise", num(a, "countPraise"), "countDiscuss", countComments(id),
                "discussClosed", num(a, "_discussClosed"), "shareUrl", "@/share/article/" + id);
        d.add("images", imageGroups(a.has("_images") ? a.getAsJsonArray("_images").deepCopy() : new JsonArray()));
        JsonArray videos = new JsonArray();
        if (a.has("videoUrl")) {
            JsonArray videoarray = new JsonArray();
            videoarray.add(obj("videoUrl", str(a, "videoUrl")));
            videos.add(obj("videoarray", videoarray));
        }
        d.add("videos", videos);
        JsonArray audios = new JsonArray();
        if (a.has("_audios")) {
            for (JsonElement url : a.getAsJsonArray("_audios")) {
                audios.add(obj("audioUrl", url));
            }
        }
        d.add("audios", audios);
        JsonObject author = find(AUTHORS, "id", str(a, "_authorId"));
        if (author != null) {
            d.add("author", strip(author));
        }
        JsonArray related = new JsonArray();
        if (a.has("_related")) {
            for (JsonElement relId : a.getAsJsonArray("_related")) {
                JsonObject r = findArticle(relId.getAsString());
                if (r != null) {
                    JsonObject rr = row(r);
                    related.add(obj("relId", num(r, "fileId"), "articleType", num(r, "articleType"),
                            "relUrl", str(rr, "contentUrl"), "title", str(r, "title"), "picS", str(r, "picSmall"),
                            "source", str(r, "source"), "publishtime", str(r, "publishtime")));
                }
            }
        }
        d.add("related", related);
        return d;
    }

    private JsonObject submissionDetail(JsonObject s) {
        int id = num(s, "fileId");
        JsonObject d = obj("fileId", id, "articleType", 0, "title", str(s, "title"), "subtitle", "",
                "content", str(s, "content") + (s.has("answer") ? "<p>回复：" + str(s, "answer") + "</p>" : ""),
                "publishtime", str(s, "publishtime"), "source", str(s, "userName"), "countClick", num(s, "countClick"),
                "countPraise", num(s, "countPraise"), "countDiscuss", countComments(id), "discussClosed", 0,
                "shareUrl", "@/share/interaction/" + id);
        JsonArray images = new JsonArray();
        if (s.has("imgUrls")) {
            for (JsonElement url : s.getAsJsonArray("imgUrls")) {
                images.add(obj("imageUrl", url));
            }
        }
        d.add("images", imageGroups(images));
        d.add("videos", new JsonArray());
        d.add("audios", new JsonArray());
        d.add("related", new JsonArray());
        return d;
    }

    private static JsonArray imageGroups(JsonArray images) {
        JsonArray groups = new JsonArray();
        if (images.size() > 0) {
            groups.add(obj("imagearray", images));
        }
        return groups;
    }

    /** An ask-government or interaction submission as an AskGovBean. */
    JsonObject submission(JsonObject s) {
        JsonObject b = strip(s);
        JsonArray urls = s.has("imgUrls") ? s.getAsJsonArray("imgUrls") : new JsonArray();
        b.addProperty("imageUrl", urls.size() > 0 ? urls.get(0).getAsString() : "");
        b.addProperty("countDiscuss", countComments(num(s, "fileId")));
        return b;
    }

    // ------------------------------------------------------------------ comments

    /** A comment as the app reads it: its replies under topDiscuss, the quoted parent under info. */
    JsonObject comment(JsonObject c, boolean withReplies) {
        JsonObject v = strip(c);
        if (withReplies) {
            JsonArray replies = new JsonArray();
            for (JsonObject r : where(COMMENTS, "parentID", str(c, "id"))) {
                replies.add(comment(r, false));
            }
            v.add("topDiscuss", replies);
        }
        JsonObject parent = find(COMMENTS, "id", str(c, "parentID"));
        if (parent != null) {
            JsonObject info = obj("parentTime", str(parent, "created"), "parentUser", str(parent, "userName"),
                    "parentContent", str(parent, "content"));
            info.add("parentAtts", parent.has("attachments") ? parent.get("attachments") : new JsonArray());
            v.add("info", info);
        }
        return v;
    }

    // ------------------------------------------------------------------ subscriptions, modules, questions

    /** Whose subscriptions and question follows these are: the user's uid when known, else the device. */
    String owner(String userId, String deviceId) {
        JsonObject user = findUser(userId);
        return user != null ? str(user, "uid") : "device:" + deviceId;
    }

    List<Integer> subscribedColumns(String owner) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonObject s : where(SUBSCRIPTIONS, "owner", owner)) {
            ids.add(num(s, "columnId"));
        }
        return ids;
    }

    List<Integer> followedSubjects(String owner) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonObject s : where(QUESTION_FOLLOWS, "owner", owner)) {
            ids.add(num(s, "questionId"));
        }
        return ids;
    }

    /** An insert module as listed with a column (InsertModuleBean), with the owner's subIDs. */
    JsonObject module(JsonObject m, String owner, boolean withData) {
        JsonObject b = strip(m);
        List<Integer> sub = new ArrayList<Integer>();
        int type = num(m, "type");
        List<Integer> mine = type == 1 ? subscribedColumns(owner) : type == 2 ? followedSubjects(owner)
                : Collections.<Integer>emptyList();
        for (JsonElement id : items(m)) {
            if (mine.contains(id.getAsInt())) {
                sub.add(id.getAsInt());
            }
        }
        b.addProperty("subIDs", join(sub));
        if (withData) {
            b.add("data", obj("list", Request.GSON.toJson(moduleList(m))));
        }
        return b;
    }

    /** What a module shows: articles (0), columns (1), questions (2), ask-government items (3), activities (4). */
    JsonArray moduleList(JsonObject m) {
        JsonArray list = new JsonArray();
        int type = num(m, "type");
        if (type == 3) {
            List<JsonObject> all = where(SUBMISSIONS, "kind", "askgov");
            for (int i = all.size() - 1; i >= 0 && list.size() < num(m, "_count"); i--) {
                list.add(submission(all.get(i)));
            }
            return list;
        }
        for (JsonElement id : items(m)) {
            JsonObject o = type == 1 ? column(id.getAsInt()) : type == 2 ? find(SUBJECTS, "fileId", id.getAsString())
                    : findArticle(id.getAsString());
            if (o != null) {
                list.add(type == 1 ? strip(o) : type == 2 ? subject(o, null) : row(o));
            }
        }
        return list;
    }

    private static JsonArray items(JsonObject m) {
        return m.has("_items") ? m.getAsJsonArray("_items") : new JsonArray();
    }

    /** A question subject as a QuestionListBean, with its counters. */
    JsonObject subject(JsonObject s, String owner) {
        JsonObject b = strip(s);
        String id = str(s, "fileId");
        b.addProperty("countFollow", where(QUESTION_FOLLOWS, "questionId", id).size());
        int answered = 0;
        List<JsonObject> asks = where(ASKS, "subjectID", id);
        for (JsonObject a : asks) {
            answered += a.has("answer") ? 1 : 0;
        }
        b.addProperty("countAsk", asks.size());
        b.addProperty("countAnswer", answered);
        if (owner != null) {
            b.addProperty("isFollow", followedSubjects(owner).contains(num(s, "fileId")));
        }
        return b;
    }

    // ------------------------------------------------------------------ helpers

    /** A deep copy without the store's own "_" fields. */
    static JsonObject strip(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return copy;
    }

    /** A deep copy with addresses on this server. */
    private JsonObject full(JsonObject o) {
        return JsonParser.parseString(Request.expand(Request.GSON.toJson(o), base)).getAsJsonObject();
    }

    /** Builds an object from name, value pairs (values: String, Number, Boolean, JsonElement or null). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
            o.add((String) pairs[i], e);
        }
        return o;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** A field as text ("" for JSON null), or null when missing. */
    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null) {
            return null;
        }
        return e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field as a number; 0 when missing or not numeric. */
    static int num(JsonObject o, String field) {
        try {
            return Integer.parseInt(str(o, field));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    static void add(JsonObject o, String field, int delta) {
        o.addProperty(field, num(o, field) + delta);
    }

    static String join(List<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object i : items) {
            sb.append(sb.length() > 0 ? "," : "").append(i);
        }
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** yyyyMMdd as yyyy-MM-dd; other text unchanged. */
    static String dashed(String date) {
        return date.length() == 8 && !date.contains("-")
                ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) : date;
    }

    /** Lower-case hex md5 of the UTF-8 text, as the app's EncryptUtils computes it. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** items[offset, offset+count) clipped to the list. */
    static <T> List<T> page(List<T> items, int offset, int count) {
        int from = Math.max(0, Math.min(offset, items.size()));
        return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + Math.max(0, count))));
    }

    /** The index after the record with this id (0 when id is 0 or not found). */
    static int after(List<JsonObject> items, String idField, int lastId) {
        for (int i = 0; lastId > 0 && i < items.size(); i++) {
            if (num(items.get(i), idField) == lastId) {
                return i + 1;
            }
        }
        return 0;
    }

    private void load(String name, JsonElement seed) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (seed != null) {
            for (JsonElement e : seed.getAsJsonArray()) {
                list.add(e.getAsJsonObject());
            }
        }
        tables.put(name, list);
    }

    private static JsonElement seed(String file) {
        InputStream in = Store.class.getResourceAsStream(SEED + file);
        if (in == null) {
            throw new IllegalStateException("seed " + SEED + file + " is not on the class path");
        }
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing was written
            }
        }
    }
}
