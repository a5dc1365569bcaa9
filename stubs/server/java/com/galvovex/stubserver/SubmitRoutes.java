package com.galvovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.galvovex.stubserver.Store.num;
import static com.galvovex.stubserver.Store.obj;
import static com.galvovex.stubserver.Store.str;

/**
 * What readers send in: file uploads, ask-government and interaction submissions and their
 * lists, question subjects (types, lists, follows, asking, answers, topics), activity sign-ups and
 * readers' feedback.
 */
final class SubmitRoutes {
    private final Store store;

    SubmitRoutes(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        s.on("upload", this::upload);
        s.on("saveQa", this::submit);
        s.on("tipoff", this::submit);
        s.on("getQaList", this::submissions);
        s.on("getCats", this::cats);
        s.on("ask", this::ask);
        s.on("getQuestionTypes", this::questionTypes);
        s.on("getQuestions", this::questions);
        s.on("followQuestion", this::followQuestion);
        s.on("unfollowQuestion", this::followQuestion);
        s.on("getAnswers", this::answers);
        s.on("getQuestionTopics", this::topics);
        s.on("joinActivity", this::join);
        s.on("feedback", this::feedback);
    }

    /** feedback (form: content, contact, userID, siteID, devid): kept; {code:"1", msg}, code "0" with error when empty. */
    private void feedback(Request r) throws IOException {
        if (r.param("content", "").isEmpty()) {
            r.json(obj("code", "0", "error", "反馈内容为空", "msg", "反馈内容为空"));
            return;
        }
        store.insert(Store.FEEDBACKS, null, obj("content", r.param("content"), "contact", r.param("contact", ""),
                "userID", r.param("userID", "0"), "siteID", r.param("siteID"), "devid", r.param("devid"), "time", Store.now()));
        r.json(obj("code", "1", "msg", "感谢您的反馈"));
    }

    /** upload?uniqid=&siteId=&fileType=picture|video&userId= (multipart): {success, fileList:[{url, name}]}. */
    private void upload(Request r) throws IOException {
        JsonArray fileList = new JsonArray();
        for (Request.Part part : r.files) {
            String url = SiteRoutes.keepUpload(store, part, r.param("userId", r.param("uniqid")), r.param("fileType"));
            fileList.add(obj("url", url, "name", part.fileName));
        }
        r.json(obj("success", String.valueOf(fileList.size() > 0), "fileList", fileList));
    }

    /**
     * saveQa / tipoff (form: siteID, userID, userName, content, title, phone, device, imgUrl x n;
     * ask-government adds realName, department, regionName, regionId, group, groupID; interaction
     * adds userIcon, location, longitude, latitude, groupId): kept as a submission; bare true/false.
     */
    private void submit(Request r) throws IOException {
        if (r.param("content", "").isEmpty()) {
            r.text("false");
            return;
        }
        String kind = r.path.equals("tipoff") ? "tipoff" : r.param("groupID") != null ? "askgov" : "interaction";
        JsonObject s = obj("kind", kind, "groupId", r.param("groupID", r.param("groupId", "")),
                "publishtime", Store.now(), "countClick", 0, "countPraise", 0);
        for (String field : new String[]{"siteID", "userID", "userName", "userIcon", "title", "content", "phone",
                "realName", "department", "group", "regionName", "regionId", "location", "longitude", "latitude", "device"}) {
            if (r.param(field) != null) {
                s.addProperty(field, r.param(field));
            }
        }
        JsonArray urls = new JsonArray();
        for (String url : r.all("imgUrl")) {
            urls.add(url);
        }
        s.add("imgUrls", urls);
        store.insert(Store.SUBMISSIONS, "fileId", s);
        r.text("true");
    }

    /** getQaList?siteID=&page=&kind=askgov|interaction[&groupId=a,b]: submissions newest first, {list, hasMore}. */
    private void submissions(Request r) throws IOException {
        List<String> groups = Arrays.asList(r.param("groupId", "").split(","));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject s : store.where(Store.SUBMISSIONS, "kind", r.param("kind", "askgov"))) {
            if (groups.contains("") || groups.contains(str(s, "groupId"))) {
                found.add(0, store.submission(s));
            }
        }
        int page = r.intParam("page", 0);
        r.json(obj("list", Store.array(Store.page(found, page * 20, 20)), "hasMore", (page + 1) * 20 < found.size()));
    }

    /** getCats?siteID=&code=REGION|QA: a JSON array of {catID, catName} (QA: also groupName, groupId). */
    private void cats(Request r) throws IOException {
        JsonElement cats = store.cats.get(r.param("code", ""));
        r.json(cats == null ? new JsonArray() : cats);
    }

    /** ask (form: siteID, userID, userName, pic, question, subjectID, topic, device): asks into a subject; bare true/false. */
    private void ask(Request r) throws IOException {
        if (r.param("question", "").isEmpty() || store.find(Store.SUBJECTS, "fileId", r.param("subjectID")) == null) {
            r.text("false");
            return;
        }
        store.insert(Store.ASKS, "fileId", obj("subjectID", r.intParam("subjectID", 0), "question", r.param("question"),
                "topic", r.param("topic"), "userID", r.param("userID"), "userName", r.param("userName"),
                "pic", r.param("pic"), "device", r.param("device"), "created", Store.now()));
        r.text("true");
    }

    /** getQuestionTypes?siteID=: a JSON array of {id, name}. */
    private void questionTypes(Request r) throws IOException {
        r.json(Store.array(store.table(Store.QUESTION_TYPES)));
    }

    /**
     * getQuestions?siteID=&pageIndex=&count=&typeID=&userID=[&deviceID=]: subjects of a type (0:
     * all); with deviceID, the ones this user or device follows. {list, subIDs: followed ids}.
     */
    private void questions(Request r) throws IOException {
        String owner = store.owner(r.param("userID"), r.param("deviceID"));
        List<Integer> followed = store.followedSubjects(owner);
        int typeId = r.intParam("typeID", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject s : store.table(Store.SUBJECTS)) {
            boolean mine = r.param("deviceID") == null || followed.contains(num(s, "fileId"));
            if (mine && (typeId == 0 || num(s, "typeID") == typeId)) {
                found.add(store.subject(s, owner));
            }
        }
        int count = r.intParam("count", 20);
        r.json(obj("list", Store.array(Store.page(found, r.intParam("pageIndex", 0) * count, count)),
                "subIDs", Store.join(followed)));
    }

    /**
     * followQuestion / unfollowQuestion (form: siteID, id, type "3", longitude, latitude,
     * location, userID, userName, device): bare true/false.
     */
    private void followQuestion(Request r) throws IOException {
        String owner = store.owner(r.param("userID"), r.param("device"));
        int id = r.intParam("id", -1);
        if (store.find(Store.SUBJECTS, "fileId", String.valueOf(id)) == null) {
            r.text("false");
            return;
        }
        boolean following = store.followedSubjects(owner).contains(id);
        if (r.path.equals("followQuestion") && !following) {
            store.insert(Store.QUESTION_FOLLOWS, null, obj("owner", owner, "questionId", id, "userID", r.param("userID"),
                    "userName", r.param("userName"), "device", r.param("device"), "time", Store.now()));
        } else if (r.path.equals("unfollowQuestion")) {
            for (JsonObject f : store.where(Store.QUESTION_FOLLOWS, "owner", owner)) {
                if (num(f, "questionId") == id) {
                    store.table(Store.QUESTION_FOLLOWS).remove(f);
                }
            }
        }
        r.text("true");
    }

    /**
     * getAnswers?siteID=&columnId=<subject>&lastFileId=&count=&type=0 answered | 1 still waiting:
     * {countAnswer, list (newest first, after lastFileId), main: the subject}.
     */
    private void answers(Request r) throws IOException {
        JsonObject subject = store.find(Store.SUBJECTS, "fileId", r.param("columnId"));
        if (subject == null) {
            r.json(404, StandInServer.error("no question " + r.param("columnId")));
            return;
        }
        boolean answered = r.intParam("type", 0) == 0;
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject a : store.where(Store.ASKS, "subjectID", str(subject, "fileId"))) {
            if (a.has("answer") == answered) {
                found.add(ask(store, a));
            }
        }
        Collections.reverse(found);
        int from = Store.after(found, "fileId", r.intParam("lastFileId", 0));
        JsonObject main = store.subject(subject, null);
        r.json(obj("countAnswer", num(main, "countAnswer"), "list",
                Store.array(Store.page(found, from, r.intParam("count", 20))), "main", main));
    }

    /** getQuestionTopics?page=&userId=: page (from 0) of 20 subjects, a JSON array. */
    private void topics(Request r) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject s : Store.page(store.table(Store.SUBJECTS), r.intParam("page", 0) * 20, 20)) {
            list.add(store.subject(s, store.owner(r.param("userId"), null)));
        }
        r.json(list);
    }

    /**
     * joinActivity (form: articleId, userId, userName, name, phone, deviceId, headUrl): signs up
     * for an activity that is open and not full (once per phone); bare true/false.
     */
    private void join(Request r) throws IOException {
        JsonObject a = store.findArticle(r.param("articleId"));
        List<JsonObject> joins = store.where(Store.JOINS, "articleId", r.param("articleId"));
        boolean open = a != null && num(a, "articleType") == 7 && Store.now().compareTo(str(a, "endTime")) < 0
                && !r.param("name", "").isEmpty() && !r.param("phone", "").isEmpty();
        for (JsonObject j : joins) {
            if (open && r.param("phone").equals(str(j, "phone"))) {
                r.text("true");
                return;
            }
        }
        if (!open || num(a, "countLimited") > 0 && joins.size() >= num(a, "countLimited")) {
            r.text("false");
            return;
        }
        store.insert(Store.JOINS, null, obj("articleId", r.intParam("articleId", 0), "userId", r.param("userId"),
                "userName", r.param("userName"), "name", r.param("name"), "phone", r.param("phone"),
                "deviceId", r.param("deviceId"), "headUrl", r.param("headUrl"), "time", Store.now()));
        r.text("true");
    }

    /** A question asked into a subject, as QuestionAnwserBean / MyQuestion. */
    static JsonObject ask(Store store, JsonObject a) {
        JsonObject v = Store.strip(a);
        JsonObject subject = store.find(Store.SUBJECTS, "fileId", str(a, "subjectID"));
        v.addProperty("subjectTitle", subject == null ? "" : str(subject, "title"));
        return v;
    }
}
