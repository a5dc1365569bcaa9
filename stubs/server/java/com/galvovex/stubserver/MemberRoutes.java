package com.galvovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.galvovex.stubserver.Store.num;
import static com.galvovex.stubserver.Store.obj;
import static com.galvovex.stubserver.Store.str;

/**
 * The member centre: the signed POSTs under member/ (accounts, logins and tokens, third-party
 * bindings), the portrait upload, points, and the "my" lists.
 */
final class MemberRoutes {
    private static final int PAGE = 20;
    private final Store store;

    MemberRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.on("member/login", signed(this::login));
        s.on("member/loginByOther", signed(this::loginByOther));
        s.on("member/register", signed(this::register));
        s.on("member/forgetPassword", signed(this::forgetPassword));
        s.on("member/updatePassword", signed(this::updatePassword));
        s.on("member/changePhone", signed(this::changePhone));
        s.on("member/modify", signed(this::modify));
        s.on("member/bind", signed(this::bind));
        s.on("member/unbind", signed(this::unbind));
        s.on("member/openAccounts", signed(this::openAccounts));
        s.on("member/logout", signed(this::logout));
        s.on("member/bindFromOther", signed(this::bindFromOther));
        s.on("amuc/api/member/uploadPortrait", this::uploadPortrait);
        s.on("amuc/api/member/score", this::score);
        s.on("amuc/api/event/event1", this::task);
        s.on("myActivityList", this::myActivities);
        s.on("myDiscuss", this::myComments);
        s.on("myDiscussReply", this::myReplies);
        s.on("message", this::messages);
        s.on("myQA", this::myAskGov);
        s.on("myQuestion", this::myQuestions);
        s.on("myFav", this::myCollections);
        s.on("myAuthorView", this::myAuthors);
    }

    /**
     * Checks ApiUrls' signature: sign = md5(sorted "k=v&" over the names listed in keys +
     * "secret=" + md5("devid=..&random=..&timestamp=..&token=..&version=..")); a non-empty token
     * must be a live login (of the uid, when one is sent). Refused: 403 / 401 with {code:"0", error}.
     */
    private StandInServer.Route signed(final StandInServer.Route route) {
        return new StandInServer.Route() {
            @Override
            public void handle(Request r) throws IOException {
                TreeMap<String, String> params = new TreeMap<String, String>();
                for (String key : r.param("keys", "").split(",")) {
                    if (!key.isEmpty()) {
                        params.put(key, r.param(key));
                    }
                }
                String secret = Store.md5("devid=" + raw(r, "devid") + "&random=" + raw(r, "random")
                        + "&timestamp=" + raw(r, "timestamp") + "&token=" + raw(r, "token")
                        + "&version=" + raw(r, "version"));
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    text.append(p.getKey()).append('=').append(p.getValue()).append('&');
                }
                text.append("secret=").append(secret);
                if (!Store.md5(text.toString()).equals(r.param("sign"))) {
                    r.json(403, fail("签名错误"));
                    return;
                }
                String token = raw(r, "token");
                String tokenUid = store.tokenUser(token);
                if (!token.isEmpty() && (tokenUid == null || r.param("uid") != null && !store.sameUser(tokenUid, r.param("uid")))) {
                    r.json(401, fail("登录已失效，请重新登录"));
                    return;
                }
                route.handle(r);
            }
        };
    }

    private static String raw(Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v;
    }

    /** member/login (phone, password md5, devid [, uid of a pending third-party login, head, username, siteid]). */
    private void login(Request r) throws IOException {
        JsonObject user = store.userByPhone(r.param("phone"));
        if (user == null || !str(user, "password").equalsIgnoreCase(r.param("password", ""))) {
            r.json(fail("用户名或密码错误"));
            return;
        }
        boolean bound = bindPending(user, r.param("uid"));
        r.json(account(user, store.login(user, r.param("devid")), bound, "登录成功"));
    }

    /**
     * member/loginByOther (provider, oid, nickname, head, devid): logs in the user bound to that
     * account; an unbound one gets value.isOpen 1 and a uid to bind with a phone.
     */
    private void loginByOther(Request r) throws IOException {
        String provider = r.param("provider", "");
        String oid = r.param("oid", "");
        for (JsonObject user : store.table(Store.USERS)) {
            JsonObject account = user.getAsJsonObject("accounts").getAsJsonObject(provider);
            if (account != null && oid.equals(str(account, "oid"))) {
                r.json(account(user, store.login(user, r.param("devid")), true, "登录成功"));
                return;
            }
        }
        JsonObject pending = null;
        for (JsonObject p : store.where(Store.PENDING, "oid", oid)) {
            pending = provider.equals(str(p, "provider")) ? p : pending;
        }
        if (pending == null) {
            pending = store.insert(Store.PENDING, null, obj("uid", store.reserveUid(), "provider", provider,
                    "oid", oid, "nickname", r.param("nickname"), "head", r.param("head"), "time", Store.now()));
        }
        JsonObject member = obj("uid", str(pending, "uid"), "username", str(pending, "nickname"),
                "nickname", str(pending, "nickname"), "head", str(pending, "head"));
        r.json(obj("code", "1", "msg", "请绑定手机号", "member", member,
                "value", obj("isOpen", 1, "uid", str(pending, "uid"), "phone", ""), "isThirdPartyLogin", true));
    }

    /** member/register (phone, password md5, siteid). */
    private void register(Request r) throws IOException {
        String phone = r.param("phone", "");
        if (phone.isEmpty() || r.param("password", "").isEmpty()) {
            r.json(fail("手机号和密码不能为空"));
        } else if (store.userByPhone(phone) != null) {
            r.json(fail("该手机号已注册"));
        } else {
            JsonObject user = store.newUser(null, phone, r.param("password"), null, null);
            r.json(account(user, "", false, "注册成功"));
        }
    }

    /** member/forgetPassword (phone, password md5). */
    private void forgetPassword(Request r) throws IOException {
        JsonObject user = store.userByPhone(r.param("phone"));
        if (user == null) {
            r.json(fail("该手机号未注册"));
        } else {
            user.addProperty("password", r.param("password"));
            r.json(obj("code", "1", "msg", "密码已重置"));
        }
    }

    /** member/updatePassword (uid, password, newPassword; both md5). */
    private void updatePassword(Request r) throws IOException {
        JsonObject user = store.findUser(r.param("uid"));
        if (user == null || !str(user, "password").equalsIgnoreCase(r.param("password", ""))) {
            r.json(fail("原密码错误"));
        } else {
            user.addProperty("password", r.param("newPassword"));
            r.json(obj("code", "1", "msg", "修改成功"));
        }
    }

    /** member/changePhone (newPhone, uid): the account with value.phone. */
    private void changePhone(Request r) throws IOException {
        JsonObject user = store.findUser(r.param("uid"));
        JsonObject other = store.userByPhone(r.param("newPhone"));
        if (user == null) {
            r.json(fail("用户不存在"));
        } else if (other != null && other != user) {
            r.json(fail("该手机号已被使用"));
        } else {
            if (str(user, "username").equals(str(user, "phone"))) {
                user.addProperty("username", r.param("newPhone"));
            }
            user.addProperty("phone", r.param("newPhone"));
            r.json(account(user, store.tokenOf(str(user, "uid")), false, "修改成功"));
        }
    }

    /** member/modify (uid, nickname, sex, birthday): changes the fields sent. */
    private void modify(Request r) throws IOException {
        JsonObject user = store.findUser(r.param("uid"));
        if (user == null) {
            r.json(fail("用户不存在"));
            return;
        }
        for (String field : new String[]{"nickname", "sex", "birthday"}) {
            if (r.param(field) != null) {
                user.addProperty(field, r.param(field));
            }
        }
        r.json(account(user, store.tokenOf(str(user, "uid")), false, "修改资料成功"));
    }

    /** member/bind (uid, provider, nickname, oid): value lists the bound accounts. */
    private void bind(Request r) throws IOException {
        JsonObject user = store.findUser(r.param("uid"));
        JsonObject holder = holderOf(r.param("provider", ""), r.param("oid", ""));
        if (user == null || r.param("oid", "").isEmpty()) {
            r.json(fail("绑定失败"));
        } else if (holder != null && holder != user) {
            r.json(fail("该账号已绑定其他用户"));
        } else {
            user.getAsJsonObject("accounts").add(r.param("provider"), obj("oid", r.param("oid"), "nickname", r.param("nickname")));
            r.json(accounts(user, "绑定成功"));
        }
    }

    /** member/unbind (uid, provider, oid). */
    private void unbind(Request r) throws IOException {
        JsonObject user = store.findUser(r.param("uid"));
        JsonObject bound = user == null ? null : user.getAsJsonObject("accounts").getAsJsonObject(r.param("provider", ""));
        if (bound == null || !str(bound, "oid").equals(r.param("oid"))) {
            r.json(fail("未绑定该账号"));
        } else {
            user.getAsJsonObject("accounts").remove(r.param("provider"));
            r.json(accounts(user, "解绑成功"));
        }
    }

    /** member/openAccounts (uid): value.{tencent_QQ, tencent_wechat, sina_weibo}.oid of the bound ones. */
    private void openAccounts(Request r) throws IOException {
        JsonObject user = store.findUser(r.param("uid"));
        r.json(user == null ? fail("用户不存在") : accounts(user, ""));
    }

    /** member/logout (uid, devid, token): ends that login. */
    private void logout(Request r) throws IOException {
        if (raw(r, "token").isEmpty()) {
            r.json(fail("未登录"));
        } else {
            store.logout(raw(r, "token"));
            r.json(obj("code", "1", "msg", "已退出登录"));
        }
    }

    /**
     * member/bindFromOther (phone, password, uid of a pending third-party login, head, username,
     * siteid): binds it to the phone's account, creating that account when the phone is new.
     */
    private void bindFromOther(Request r) throws IOException {
        JsonObject pending = store.find(Store.PENDING, "uid", r.param("uid"));
        JsonObject user = store.userByPhone(r.param("phone"));
        if (pending == null) {
            r.json(fail("第三方登录已失效"));
        } else if (user != null && !str(user, "password").equalsIgnoreCase(r.param("password", ""))) {
            r.json(fail("用户名或密码错误"));
        } else {
            if (user == null) {
                user = store.newUser(str(pending, "uid"), r.param("phone"), r.param("password"),
                        r.param("username", str(pending, "nickname")), r.param("head", str(pending, "head")));
            }
            bindPending(user, str(pending, "uid"));
            r.json(account(user, store.login(user, r.param("devid")), true, "绑定成功"));
        }
    }

    /** Binds a pending third-party login (by its uid) to the user; false when there is none. */
    private boolean bindPending(JsonObject user, String pendingUid) {
        JsonObject pending = store.find(Store.PENDING, "uid", pendingUid);
        if (pending == null) {
            return false;
        }
        user.getAsJsonObject("accounts").add(str(pending, "provider"),
                obj("oid", str(pending, "oid"), "nickname", str(pending, "nickname")));
        if (str(user, "head").isEmpty()) {
            user.addProperty("head", str(pending, "head"));
        }
        store.table(Store.PENDING).remove(pending);
        return true;
    }

    private JsonObject holderOf(String provider, String oid) {
        for (JsonObject user : store.table(Store.USERS)) {
            JsonObject a = user.getAsJsonObject("accounts").getAsJsonObject(provider);
            if (a != null && oid.equals(str(a, "oid"))) {
                return user;
            }
        }
        return null;
    }

    /** amuc/api/member/uploadPortrait?uid=<userid> (multipart, one file): the new head address in msg. */
    private void uploadPortrait(Request r) throws IOException {
        JsonObject user = store.findUser(r.param("uid"));
        if (user == null || r.files.isEmpty()) {
            r.json(fail(user == null ? "用户不存在" : "没有收到图片"));
            return;
        }
        String url = SiteRoutes.keepUpload(store, r.files.get(0), str(user, "uid"), "portrait");
        user.addProperty("head", url);
        r.json(obj("code", "1", "msg", url));
    }

    /** amuc/api/member/score?source=&id=<uid>&table=&tc=: the user's points as plain text. */
    private void score(Request r) throws IOException {
        JsonObject user = store.findUser(r.param("id"));
        r.text(user == null ? "0" : String.valueOf(num(user, "score")));
    }

    /**
     * amuc/api/event/event1 (form: source, eType = task label, member = userid): grants the
     * task's points up to its daily limit; {result:[{score, srname}]}, score "-1" past the limit,
     * srname the task's name (its srname, else its label).
     */
    private void task(Request r) throws IOException {
        JsonObject user = store.findUser(r.param("member"));
        String label = r.param("eType", "");
        JsonObject task = null;
        for (JsonElement t : store.config.getAsJsonArray("tasks")) {
            task = label.equals(str(t.getAsJsonObject(), "label")) ? t.getAsJsonObject() : task;
        }
        JsonArray result = new JsonArray();
        if (user != null && task != null) {
            int doneToday = 0;
            for (JsonObject done : store.where(Store.TASKS, "uid", str(user, "uid"))) {
                doneToday += label.equals(str(done, "label")) && str(done, "time").startsWith(Store.today()) ? 1 : 0;
            }
            int points = doneToday < num(task, "daily") ? num(task, "score") : -1;
            if (points > 0) {
                Store.add(user, "score", points);
                store.insert(Store.TASKS, null, obj("uid", str(user, "uid"), "label", label, "score", points,
                        "source", r.param("source"), "time", Store.now()));
            }
            result.add(obj("score", String.valueOf(points), "srname", task.has("srname") ? str(task, "srname") : label));
        }
        r.json(obj("result", result));
    }

    /** myActivityList?page=&userID=&siteID=: the activities the user joined, latest first, as rows. */
    private void myActivities(Request r) throws IOException {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject join : store.table(Store.JOINS)) {
            JsonObject a = store.findArticle(str(join, "articleId"));
            if (a != null && store.sameUser(str(join, "userId"), r.param("userID"))) {
                rows.add(0, store.row(a));
            }
        }
        listPage(r, rows);
    }

    /** myDiscuss?userID=&siteID=&page=: the user's comments, newest first, with the commented item's title. */
    private void myComments(Request r) throws IOException {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject c : store.table(Store.COMMENTS)) {
            if (store.sameUser(str(c, "userID"), r.param("userID"))) {
                mine.add(0, withItem(c));
            }
        }
        listPage(r, mine);
    }

    /** myDiscussReply?page=&siteID=&userID=: replies to the user's comments, newest first (parent under info). */
    private void myReplies(Request r) throws IOException {
        List<JsonObject> replies = new ArrayList<JsonObject>();
        for (JsonObject c : store.table(Store.COMMENTS)) {
            JsonObject parent = store.find(Store.COMMENTS, "id", str(c, "parentID"));
            if (parent != null && store.sameUser(str(parent, "userID"), r.param("userID"))) {
                replies.add(0, withItem(c));
            }
        }
        listPage(r, replies);
    }

    /** A comment with the item it is on: its title and type (6 for a live room, as its rows list it). */
    private JsonObject withItem(JsonObject c) {
        JsonObject v = store.comment(c, false);
        JsonObject item = store.item(str(c, "newsId"));
        JsonObject live = store.find(Store.LIVES, "fileId", str(c, "newsId"));
        v.addProperty("articleTitle", item != null ? str(item, "title") : live != null ? str(live, "title") : "");
        v.addProperty("articleType", item != null ? num(item, "articleType") : live != null ? 6 : 0);
        return v;
    }

    /** message?page=&siteID=: the site's messages. */
    private void messages(Request r) throws IOException {
        List<JsonObject> messages = new ArrayList<JsonObject>();
        for (JsonObject m : store.table(Store.MESSAGES)) {
            messages.add(Store.strip(m));
        }
        listPage(r, messages);
    }

    /** myQA?page=&userID=&siteID=: the user's ask-government submissions, newest first. */
    private void myAskGov(Request r) throws IOException {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject s : store.where(Store.SUBMISSIONS, "kind", "askgov")) {
            if (store.sameUser(str(s, "userID"), r.param("userID"))) {
                mine.add(0, store.submission(s));
            }
        }
        listPage(r, mine);
    }

    /**
     * myQuestion?siteID=&userID=&start=&count=&lastFileId=: the questions the user asked, newest
     * first, after lastFileId (0: start is the page index). A JSON array.
     */
    private void myQuestions(Request r) throws IOException {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject a : store.table(Store.ASKS)) {
            if (store.sameUser(str(a, "userID"), r.param("userID"))) {
                mine.add(SubmitRoutes.ask(store, a));
            }
        }
        Collections.reverse(mine);
        int count = r.intParam("count", PAGE);
        int lastFileId = r.intParam("lastFileId", 0);
        int from = lastFileId > 0 ? Store.after(mine, "fileId", lastFileId) : r.intParam("start", 0) * count;
        r.json(Store.array(Store.page(mine, from, count)));
    }

    /**
     * myFav?page=&siteId=&userID=: {list} of the user's collections, newest first; the older form
     * myFav?userId=&type=&start=&count= answers a JSON array.
     */
    private void myCollections(Request r) throws IOException {
        String userId = r.param("userID", r.param("userId"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject c : store.table(Store.COLLECTIONS)) {
            JsonObject item = store.item(str(c, "newsId"));
            if (item != null && store.sameUser(str(c, "uid"), userId)) {
                JsonObject row = store.itemView(item);
                row.addProperty("collectTime", str(c, "time"));
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        if (r.param("page") == null) {
            r.json(Store.array(Store.page(rows, r.intParam("start", 0), r.intParam("count", rows.size()))));
        } else {
            listPage(r, rows);
        }
    }

    /** myAuthorView?page=&siteID=&id=<user>: the authors the user follows, a JSON array of FocusData. */
    private void myAuthors(Request r) throws IOException {
        JsonArray authors = new JsonArray();
        List<JsonObject> follows = new ArrayList<JsonObject>();
        for (JsonObject f : store.table(Store.FOLLOWS)) {
            if (store.sameUser(str(f, "userID"), r.param("id"))) {
                follows.add(f);
            }
        }
        for (JsonObject f : Store.page(follows, r.intParam("page", 0) * PAGE, PAGE)) {
            JsonObject author = store.find(Store.AUTHORS, "id", str(f, "authorID"));
            if (author != null) {
                JsonObject a = Store.strip(author);
                a.addProperty("isSubAuthor", true);
                authors.add(a);
            }
        }
        r.json(authors);
    }

    /** {list: page `page` (from 0) of 20}. */
    private static void listPage(Request r, List<JsonObject> items) throws IOException {
        int page = r.intParam("page", 0);
        List<JsonObject> shown = Store.page(items, page * PAGE, PAGE);
        r.json(obj("list", Store.array(shown), "hasMore", (page + 1) * PAGE < items.size()));
    }

    /** An Account reply: code "1", member (with the login token), value {isOpen 0, uid, phone}. */
    private JsonObject account(JsonObject user, String token, boolean thirdParty, String msg) {
        return obj("code", "1", "msg", msg, "member", store.member(user, token),
                "value", obj("isOpen", 0, "uid", str(user, "uid"), "phone", str(user, "phone")),
                "isThirdPartyLogin", thirdParty);
    }

    private static JsonObject accounts(JsonObject user, String msg) {
        return obj("code", "1", "msg", msg, "value", user.getAsJsonObject("accounts").deepCopy());
    }

    private static JsonObject fail(String error) {
        return obj("code", "0", "error", error, "msg", error);
    }
}
