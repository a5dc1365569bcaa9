package com.galvovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.galvovex.stubserver.Store.num;
import static com.galvovex.stubserver.Store.obj;
import static com.galvovex.stubserver.Store.str;

/**
 * Reading paths: article lists (paged by lastFileId), recommendations, insert modules, live
 * notices and live rooms, article details, search, e-paper issues and permission, and the
 * analytics gateway whose events feed the recommendations and keywords.
 */
final class NewsRoutes {
    private final Store store;

    NewsRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.on("getArticles", this::articles);
        s.on("recommendList", this::recommendations);
        s.on("historyRecList", this::recommendations);
        s.on("moduleView", this::moduleView);
        s.on("liveComing", this::liveComing);
        s.on("getArticleContent", this::articleContent);
        s.on("getLiveList", this::liveRoom);
        s.on("searchArticles", this::search);
        s.on("getPapers", this::papers);
        s.on("getPaperLayouts", this::paperLayouts);
        s.on("getPaperPermission", this::paperPermission);
        s.on("analytics/event", this::analyticsEvent);
        s.on("analytics/queryValue", this::analyticsQuery);
        s.on("analytics/keywords", this::analyticsKeywords);
    }

    /**
     * getArticles?columnId=&version=&lastFileId=&count=&rowNumber=&adv=&siteID=[&uid=]: a page of
     * the column's articles after lastFileId (0: the first page, which also lists the column's
     * insert modules).
     */
    private void articles(Request r) throws IOException {
        JsonObject column = store.column(r.intParam("columnId", -1));
        List<JsonObject> all = store.articlesOf(r.intParam("columnId", -1));
        int lastFileId = r.intParam("lastFileId", 0);
        int from = lastFileId > 0 ? Store.after(all, "fileId", lastFileId) : 0;
        if (lastFileId > 0 && from == 0) {
            from = r.intParam("rowNumber", 0);
        }
        JsonObject reply = list(all, from, r.intParam("count", 20));
        if (from == 0 && column != null) {
            reply.add("modules", modules(column, store.owner(r.param("uid"), null)));
        }
        r.json(reply);
    }

    /**
     * recommendList / historyRecList (form: uid, dev, cname, start, count, siteID, ...): articles
     * ranked by praise, reads and comments, lifted by the keywords of what this user has read.
     */
    private void recommendations(Request r) throws IOException {
        final Set<String> liked = keywordsReadBy(r.param("uid"));
        List<JsonObject> ranked = new ArrayList<JsonObject>();
        for (JsonObject a : store.table(Store.ARTICLES)) {
            if (num(a, "columnId") > 0 && num(a, "articleType") != 8) {
                ranked.add(a);
            }
        }
        Collections.sort(ranked, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int d = score(b, liked) - score(a, liked);
                return d != 0 ? d : num(b, "fileId") - num(a, "fileId");
            }
        });
        int start = r.intParam("start", 0);
        JsonObject reply = list(ranked, start, r.intParam("count", 20));
        JsonArray docList = new JsonArray();
        for (JsonElement row : reply.getAsJsonArray("list")) {
            docList.add(num(row.getAsJsonObject(), "fileId"));
        }
        reply.addProperty("num", String.valueOf(docList.size()));
        reply.add("docList", docList);
        JsonObject column = store.find(Store.COLUMNS, "fullNodeName", r.param("cname"));
        if (r.path.equals("recommendList") && column != null) {
            reply.add("modules", modules(column, store.owner(r.param("uid"), r.param("dev"))));
        }
        r.json(reply);
    }

    private int score(JsonObject a, Set<String> liked) {
        int s = num(a, "countPraise") * 2 + num(a, "countClick") + store.countComments(num(a, "fileId")) * 3;
        for (String k : keywords(a)) {
            s += liked.contains(k) ? 500 : 0;
        }
        return s;
    }

    /** moduleView?id=[&userID=]: what an insert module shows, as JSON text under list. */
    private void moduleView(Request r) throws IOException {
        try {
            store.awaitModules();
        } catch (InterruptedException e) {
            throw new IOException("server stopped", e);
        }
        JsonObject m = store.find(Store.MODULES, "moduleID", r.param("id"));
        if (m == null) {
            r.json(404, StandInServer.error("no module " + r.param("id")));
        } else {
            r.json(obj("list", Request.GSON.toJson(store.moduleList(m))));
        }
    }

    /** liveComing?siteID=: live events not yet over, the soonest first. */
    private void liveComing(Request r) throws IOException {
        List<JsonObject> coming = new ArrayList<JsonObject>();
        for (JsonObject live : store.table(Store.LIVES)) {
            if (num(live, "status") < 2) {
                coming.add(obj("fileId", num(live, "fileId"), "linkID", num(live, "fileId"), "title", str(live, "title"),
                        "startTime", str(live, "startTime"), "publishtime", str(live, "publishtime"),
                        "status", num(live, "status"), "picSmall", str(live.getAsJsonObject("config"), "appBanner")));
            }
        }
        Collections.sort(coming, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(a, "startTime").compareTo(str(b, "startTime"));
            }
        });
        r.json(obj("list", Store.array(coming)));
    }

    /**
     * getArticleContent?fileId=&columnId=[&isPdf=&sourceType=]: the article-detail JSON of an
     * article or submission (also the template's articleJson); counts the read.
     */
    private void articleContent(Request r) throws IOException {
        JsonObject item = store.item(r.param("fileId"));
        JsonObject detail = store.detail(r.param("fileId"));
        if (detail == null) {
            r.json(404, StandInServer.error("no article " + r.param("fileId")));
            return;
        }
        Store.add(item, "countClick", 1);
        detail.addProperty("countClick", num(item, "countClick"));
        r.json(detail);
    }

    /**
     * getLiveList?fileId=&offset=&count=&lastFileId=[&lon=&lat=]: the live room (main), a page of
     * its feed (newest first) and its counts; opening the room (first page) counts a visit.
     */
    private void liveRoom(Request r) throws IOException {
        JsonObject live = store.find(Store.LIVES, "fileId", r.param("fileId"));
        if (live == null) {
            r.json(404, StandInServer.error("no live " + r.param("fileId")));
            return;
        }
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (JsonElement p : live.getAsJsonArray("_posts")) {
            posts.add(p.getAsJsonObject());
        }
        int lastFileId = r.intParam("lastFileId", 0);
        int from = lastFileId > 0 ? Store.after(posts, "fileId", lastFileId) : r.intParam("offset", 0);
        if (from == 0) {
            Store.add(live, "countClick", 1);
        }
        JsonObject reply = list(posts, from, r.intParam("count", 20));
        reply.add("main", Store.strip(live));
        reply.add("counts", obj("countClick", num(live, "countClick")));
        r.json(reply);
    }

    /** searchArticles?siteID=&keyword=&start=&count=: articles whose title, summary or keywords hold the keyword. */
    private void search(Request r) throws IOException {
        String keyword = r.param("keyword", "");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject a : store.table(Store.ARTICLES)) {
            String text = str(a, "title") + " " + str(a, "attAbstract") + " " + keywords(a);
            if (!keyword.isEmpty() && num(a, "columnId") > 0 && text.contains(keyword)) {
                found.add(a);
            }
        }
        r.json(list(found, r.intParam("start", 0), r.intParam("count", 20)));
    }

    /** getPapers: every paper with its issue dates (yyyyMMdd, newest first), for the history screen. */
    private void papers(Request r) throws IOException {
        JsonArray papers = new JsonArray();
        for (JsonObject p : store.table(Store.PAPERS)) {
            JsonObject paper = Store.strip(p);
            JsonArray dates = new JsonArray();
            for (JsonObject issue : store.where(Store.ISSUES, "paperId", str(p, "id"))) {
                dates.add(str(issue, "date"));
            }
            paper.add("dates", dates);
            papers.add(paper);
        }
        r.json(obj("list", papers));
    }

    /**
     * getPaperLayouts?type=1&dateStr=[&uid=]: one issue's layouts; dateStr is "" (the first paper's
     * newest issue), "yyyyMMdd" (the first paper) or "<paperId>:yyyyMMdd". charge tells a paid
     * paper; paid whether this user may read the issue (a paid one only when a test granted it).
     * No such issue: 404.
     */
    private void paperLayouts(Request r) throws IOException {
        String dateStr = r.param("dateStr", "");
        String paperId = dateStr.contains(":") ? dateStr.substring(0, dateStr.indexOf(':'))
                : str(store.table(Store.PAPERS).get(0), "id");
        String date = dateStr.contains(":") ? dateStr.substring(dateStr.indexOf(':') + 1) : dateStr;
        JsonObject found = null;
        for (JsonObject issue : store.where(Store.ISSUES, "paperId", paperId)) {
            if (date.isEmpty() ? found == null || str(issue, "date").compareTo(str(found, "date")) > 0
                    : date.equals(str(issue, "date"))) {
                found = issue;
            }
        }
        if (found == null) {
            r.json(404, StandInServer.error("期次不存在"));
            return;
        }
        JsonObject paper = store.find(Store.PAPERS, "id", paperId);
        JsonObject reply = Store.strip(found);
        boolean charge = paper.get("charge").getAsBoolean();
        reply.addProperty("paperName", str(paper, "name"));
        reply.addProperty("charge", charge);
        reply.addProperty("paid", !charge || granted(r.param("uid"), str(paper, "name")).contains(Store.dashed(str(found, "date"))));
        r.json(reply);
    }

    /** The dates (yyyy-MM-dd) of a paid paper a test granted this user. */
    private List<String> granted(String uid, String paperName) {
        List<String> dates = new ArrayList<String>();
        for (JsonObject grant : store.where(Store.GRANTS, "uid", store.uidOf(uid))) {
            if (paperName.equals(str(grant, "paperName"))) {
                dates.add(str(grant, "date"));
            }
        }
        return dates;
    }

    /**
     * getPaperPermission?uid=: the dates (yyyy-MM-dd) this user may read: every issue of a free
     * paper, and of a paid paper only what a test granted.
     */
    private void paperPermission(Request r) throws IOException {
        JsonArray free = new JsonArray();
        JsonArray chargeable = new JsonArray();
        for (JsonObject p : store.table(Store.PAPERS)) {
            boolean paid = p.get("charge").getAsBoolean();
            JsonArray dates = new JsonArray();
            if (paid) {
                for (String date : granted(r.param("uid"), str(p, "name"))) {
                    dates.add(date);
                }
            } else {
                for (JsonObject issue : store.where(Store.ISSUES, "paperId", str(p, "id"))) {
                    dates.add(Store.dashed(str(issue, "date")));
                }
            }
            (paid ? chargeable : free).add(obj("paperName", str(p, "name"), "available_pd", dates));
        }
        r.json(obj("free", free, "chargeable", chargeable));
    }

    /** analytics/event?event=<leave|share|view|comment|collect|appClose|click|appInit|columnClick|recommendShow>&...: kept as sent. */
    private void analyticsEvent(Request r) throws IOException {
        JsonObject event = obj("time", Store.now());
        for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
            event.addProperty(p.getKey(), p.getValue().get(0));
        }
        store.insert(Store.EVENTS, null, event);
        r.json(obj("success", "true"));
    }

    /** analytics/queryValue?uid=&keywords=&bid=&column=: ids of the articles matching any keyword, comma-separated. */
    private void analyticsQuery(Request r) throws IOException {
        List<Integer> ids = new ArrayList<Integer>();
        for (String k : r.param("keywords", "").split("[,~\\s]+")) {
            for (JsonObject a : store.table(Store.ARTICLES)) {
                int id = num(a, "fileId");
                if (!k.isEmpty() && !ids.contains(id) && (str(a, "title").contains(k) || keywords(a).contains(k))) {
                    ids.add(id);
                }
            }
        }
        r.text(Store.join(ids));
    }

    /** analytics/keywords?appId=&bid=: {Data:{keyword: times read}} over the articles read so far. */
    private void analyticsKeywords(Request r) throws IOException {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (JsonObject e : store.table(Store.EVENTS)) {
            JsonObject a = store.findArticle(str(e, "articleId"));
            for (String k : a == null ? Collections.<String>emptyList() : keywords(a)) {
                counts.put(k, counts.containsKey(k) ? counts.get(k) + 1 : 1);
            }
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            data.addProperty(c.getKey(), c.getValue());
        }
        r.json(obj("Data", data));
    }

    /** Keywords of the articles this user has viewed or clicked (analytics events). */
    private Set<String> keywordsReadBy(String uid) {
        Set<String> liked = new HashSet<String>();
        for (JsonObject e : store.where(Store.EVENTS, "uid", uid)) {
            JsonObject a = store.findArticle(str(e, "articleId"));
            if (a != null) {
                liked.addAll(keywords(a));
            }
        }
        return liked;
    }

    static List<String> keywords(JsonObject a) {
        List<String> words = new ArrayList<String>();
        if (a.has("_keywords")) {
            for (JsonElement k : a.getAsJsonArray("_keywords")) {
                words.add(k.getAsString());
            }
        }
        return words;
    }

    /** {list: rows of items[from, from+count), hasMore}. */
    private JsonObject list(List<JsonObject> items, int from, int count) {
        JsonArray rows = new JsonArray();
        for (JsonObject o : Store.page(items, from, count)) {
            rows.add(o.has("articleType") ? store.row(o) : Store.strip(o));
        }
        return obj("list", rows, "hasMore", from + rows.size() < items.size());
    }

    private JsonArray modules(JsonObject column, String owner) {
        JsonArray modules = new JsonArray();
        if (column.has("_modules")) {
            for (JsonElement id : column.getAsJsonArray("_modules")) {
                JsonObject m = store.find(Store.MODULES, "moduleID", id.getAsString());
                if (m != null) {
                    modules.add(store.module(m, owner, false));
                }
            }
        }
        return modules;
    }
}
