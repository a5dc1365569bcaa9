package com.galvovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.galvovex.stubserver.Store.num;
import static com.galvovex.stubserver.Store.obj;
import static com.galvovex.stubserver.Store.str;

/**
 * What a reader does to articles and columns: praise, comments and their count, reports,
 * collections, author follows, column subscriptions and column search.
 */
final class ActionRoutes {
    private final Store store;

    ActionRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.on("event", this::event);
        s.on("goPraise", this::goPraise);
        s.on("getComments", this::comments);
        s.on("discuss", this::discuss);
        s.on("getCommentCount", this::commentCount);
        s.on("expose", this::expose);
        s.on("collect", this::collect);
        s.on("isCollect", this::isCollect);
        s.on("follow", this::follow);
        s.on("unfollow", this::unfollow);
        s.on("isFollow", this::isFollow);
        s.on("subscribe", this::subscribe);
        s.on("unsubscribe", this::unsubscribe);
        s.on("mySubscribe", this::mySubscribe);
        s.on("searchColumns", this::searchColumns);
    }

    /**
     * event (form: id, type 0 article | 1 comment, eventType 1 praise, userID, userOtherID,
     * sourceType, siteID): praises it once per known user; bare true/false.
     */
    private void event(Request r) throws IOException {
        boolean comment = "1".equals(r.param("type", "0"));
        r.text(String.valueOf(praise(comment, r.param("id"), r.param("userID", ""), r)));
    }

    /** goPraise?fileId=&userId=&expiryDate=: praises an article; {success, countPraise}. */
    private void goPraise(Request r) throws IOException {
        boolean ok = praise(false, r.param("fileId"), r.param("userId", ""), r);
        JsonObject item = store.item(r.param("fileId"));
        r.json(obj("success", String.valueOf(ok), "countPraise", item == null ? 0 : num(item, "countPraise")));
    }

    private boolean praise(boolean comment, String id, String userId, Request r) {
        JsonObject target = comment ? store.find(Store.COMMENTS, "id", id) : store.item(id);
        if (target == null) {
            return false;
        }
        String kind = comment ? "comment" : "article";
        if (store.findUser(userId) != null) {
            for (JsonObject p : store.where(Store.PRAISES, "userID", userId)) {
                if (kind.equals(str(p, "kind")) && id.equals(str(p, "id"))) {
                    return false;
                }
            }
        }
        store.insert(Store.PRAISES, null, obj("kind", kind, "id", id, "userID", userId,
                "userOtherID", r.param("userOtherID"), "sourceType", r.param("sourceType"), "time", Store.now()));
        Store.add(target, "countPraise", 1);
        return true;
    }

    /**
     * getComments?newsId=&source=&type=&offset=&count=: the item's comments, newest first; each
     * with its replies (topDiscuss) and, for a reply, the quoted parent (info). A JSON array.
     */
    private void comments(Request r) throws IOException {
        List<JsonObject> found = itemComments(r);
        JsonArray list = new JsonArray();
        for (JsonObject c : Store.page(found, r.intParam("offset", 0), r.intParam("count", 20))) {
            list.add(store.comment(c, true));
        }
        r.json(list);
    }

    /** getCommentCount?newsId=&source=: the number of comments, as plain text. */
    private void commentCount(Request r) throws IOException {
        r.text(String.valueOf(itemComments(r).size()));
    }

    private List<JsonObject> itemComments(Request r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        String source = r.param("source");
        for (JsonObject c : store.where(Store.COMMENTS, "newsId", r.param("newsId"))) {
            if (source == null || source.equals(str(c, "source"))) {
                found.add(c);
            }
        }
        Collections.reverse(found);
        return found;
    }

    /**
     * discuss (form: newsId, content, source, sourceType, type, userID, userName[, parentID]):
     * publishes a comment (a reply when parentID names one); bare true/false. A comment on a post
     * of a live feed goes to its room's comments, which the room's comment list reads.
     */
    private void discuss(Request r) throws IOException {
        String content = r.param("content", "");
        String newsId = r.param("newsId", "");
        JsonObject room = store.liveOf(newsId);
        if (room != null) {
            newsId = str(room, "fileId");
        }
        if (content.isEmpty() || (store.item(newsId) == null && room == null)) {
            r.text("false");
            return;
        }
        JsonObject user = store.findUser(r.param("userID"));
        store.insert(Store.COMMENTS, "id", obj("newsId", Integer.parseInt(newsId),
                "source", r.param("source", "0"), "sourceType", r.param("sourceType", "0"), "type", r.param("type", "0"),
                "parentID", r.intParam("parentID", 0), "userID", r.param("userID", "0"),
                "userName", r.param("userName", user == null ? "匿名网友" : str(user, "nickname")),
                "userIcon", user == null ? "" : str(user, "head"), "content", content, "created", Store.now(),
                "countPraise", 0, "attachments", new JsonArray()));
        r.text("true");
    }

    /** expose?userID=&userName=&rootID=&reason=: reports a comment; {success}. */
    private void expose(Request r) throws IOException {
        if (store.find(Store.COMMENTS, "id", r.param("rootID")) == null) {
            r.json(obj("success", "false", "error", "评论不存在"));
            return;
        }
        store.insert(Store.REPORTS, null, obj("rootID", r.param("rootID"), "userID", r.param("userID"),
                "userName", r.param("userName"), "reason", r.param("reason"), "time", Store.now()));
        r.json(obj("success", "true"));
    }

    /**
     * collect (form: uid, siteId, newsId, sourceType | authorId, state 1 collect | 0 uncollect):
     * bare true/false.
     */
    private void collect(Request r) throws IOException {
        String uid = r.param("uid");
        String newsId = r.param("newsId");
        if (store.findUser(uid) == null || store.item(newsId) == null) {
            r.text("false");
            return;
        }
        JsonObject existing = collection(uid, newsId);
        if ("1".equals(r.param("state"))) {
            if (existing == null) {
                store.insert(Store.COLLECTIONS, null, obj("uid", uid, "newsId", newsId, "siteId", r.param("siteId"),
                        "sourceType", r.param("sourceType"), "authorId", r.param("authorId"), "time", Store.now()));
            }
        } else if (existing != null) {
            store.table(Store.COLLECTIONS).remove(existing);
        }
        r.text("true");
    }

    /** isCollect?uid=&newsId=&siteId=: bare true/false. */
    private void isCollect(Request r) throws IOException {
        r.text(String.valueOf(collection(r.param("uid"), r.param("newsId")) != null));
    }

    private JsonObject collection(String uid, String newsId) {
        for (JsonObject c : store.where(Store.COLLECTIONS, "uid", uid)) {
            if (str(c, "newsId").equals(newsId)) {
                return c;
            }
        }
        return null;
    }

    /** follow (form: siteID, userID, userName, authorID, authorName): {success}. */
    private void follow(Request r) throws IOException {
        String userId = r.param("userID");
        String authorId = r.param("authorID");
        boolean ok = store.findUser(userId) != null && store.find(Store.AUTHORS, "id", authorId) != null;
        if (ok && followOf(userId, authorId) == null) {
            store.insert(Store.FOLLOWS, null, obj("userID", userId, "userName", r.param("userName"),
                    "authorID", authorId, "authorName", r.param("authorName"), "siteID", r.param("siteID"),
                    "time", Store.now()));
        }
        r.json(obj("success", String.valueOf(ok)));
    }

    /** unfollow (form: siteID, userID, authorID): {success}. */
    private void unfollow(Request r) throws IOException {
        JsonObject f = followOf(r.param("userID"), r.param("authorID"));
        if (f != null) {
            store.table(Store.FOLLOWS).remove(f);
        }
        r.json(obj("success", String.valueOf(f != null)));
    }

    /** isFollow?userID=&authorID=: bare true/false. */
    private void isFollow(Request r) throws IOException {
        r.text(String.valueOf(followOf(r.param("userID"), r.param("authorID")) != null));
    }

    private JsonObject followOf(String userId, String authorId) {
        for (JsonObject f : store.where(Store.FOLLOWS, "userID", userId)) {
            if (str(f, "authorID").equals(authorId)) {
                return f;
            }
        }
        return null;
    }

    /** subscribe (form: columnId, uid, nickname, deviceId, siteID): {success}. */
    private void subscribe(Request r) throws IOException {
        String owner = store.owner(r.param("uid"), r.param("deviceId"));
        boolean ok = store.column(r.intParam("columnId", -1)) != null;
        if (ok && !store.subscribedColumns(owner).contains(r.intParam("columnId", -1))) {
            store.insert(Store.SUBSCRIPTIONS, null, obj("owner", owner, "columnId", r.intParam("columnId", -1),
                    "uid", r.param("uid"), "nickname", r.param("nickname"), "deviceId", r.param("deviceId"),
                    "time", Store.now()));
        }
        r.json(obj("success", String.valueOf(ok)));
    }

    /** unsubscribe (form: columnId, uid, deviceId): {success}. */
    private void unsubscribe(Request r) throws IOException {
        String owner = store.owner(r.param("uid"), r.param("deviceId"));
        JsonObject found = null;
        for (JsonObject s : store.where(Store.SUBSCRIPTIONS, "owner", owner)) {
            if (num(s, "columnId") == r.intParam("columnId", -1)) {
                found = s;
            }
        }
        if (found != null) {
            store.table(Store.SUBSCRIPTIONS).remove(found);
        }
        r.json(obj("success", String.valueOf(found != null)));
    }

    /**
     * mySubscribe?columnId=<parent>&uid=&deviceId=&siteID=: the subscribed columns under the
     * parent, their latest articles by column id, and the parent's insert modules with data.
     */
    private void mySubscribe(Request r) throws IOException {
        String owner = store.owner(r.param("uid"), r.param("deviceId"));
        int parentId = r.intParam("columnId", 0);
        JsonArray columns = new JsonArray();
        JsonObject articles = new JsonObject();
        for (int id : store.subscribedColumns(owner)) {
            JsonObject c = store.column(id);
            if (c != null && (parentId <= 0 || num(c, "parentColumnId") == parentId)) {
                columns.add(Store.strip(c));
                JsonArray rows = new JsonArray();
                for (JsonObject a : Store.page(store.articlesOf(id), 0, 3)) {
                    rows.add(store.row(a));
                }
                articles.add(String.valueOf(id), rows);
            }
        }
        JsonArray modules = new JsonArray();
        JsonObject parent = store.column(parentId);
        if (parent != null && parent.has("_modules")) {
            for (JsonElement m : parent.getAsJsonArray("_modules")) {
                JsonObject module = store.find(Store.MODULES, "moduleID", m.getAsString());
                if (module != null) {
                    modules.add(store.module(module, owner, true));
                }
            }
        }
        r.json(obj("columns", columns, "articles", articles, "modules", modules));
    }

    /** searchColumns?keyword=&parentColumnId=&siteID=: columns (under the parent) whose name or description hold the keyword. */
    private void searchColumns(Request r) throws IOException {
        String keyword = r.param("keyword", "");
        int parentId = r.intParam("parentColumnId", 0);
        JsonArray columns = new JsonArray();
        for (JsonObject c : parentId > 0 ? store.children(parentId) : store.table(Store.COLUMNS)) {
            if ((str(c, "columnName") + " " + str(c, "description")).contains(keyword)) {
                columns.add(Store.strip(c));
            }
        }
        r.json(obj("columns", columns));
    }
}
