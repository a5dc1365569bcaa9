/*
 * Builds the question endpoints' URLs from the given serverUrl and ids and hands them, with the
 * caller's callback, to the shared PostRequestClient; most calls pass the raw body straight back.
 * Only the topic list is parsed here, with Gson. questionsUrl and answersUrl build the query
 * prefix shared by each pair of variants, and the variants then append deviceID or type.
 */
package com.galvovex.product.question.api;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.question.bean.QuestionTypeBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Question ("问吧") calls: types, questions, follows, answers and topics. Replies reach the
 * callback on the main thread; serverUrl ends with "/".
 */
public class QuestionApi {
    /**
     * volatile keeps the double-checked locking in getInstance from handing another thread a
     * half-built object.
     */
    private static volatile QuestionApi instance;

    private QuestionApi() {
    }

    public static QuestionApi getInstance() {
        if (instance == null) {
            synchronized (QuestionApi.class) {
                if (instance == null) {
                    instance = new QuestionApi();
                }
            }
        }
        return instance;
    }

    /**
     * GETs page page (from 0) of 20 question topics → a List of QuestionListBean.
     */
    public void refreshTopics(int page, String userId, ResponseCallback<List> callback) {
        loadTopics(page, userId, callback);
    }

    /**
     * The same page request as refreshTopics, for the next page of a list.
     */
    public void loadMoreTopics(int page, String userId, ResponseCallback<List> callback) {
        loadTopics(page, userId, callback);
    }

    private void loadTopics(int page, String userId, final ResponseCallback<List> callback) {
        // This call uses ReaderApplication.serverUrl, not a passed-in serverUrl; e.g. page 2 and
        // userId "u1" give serverUrl + "getQuestionTopics?page=2&userId=u1", with userId appended
        // as is.
        String url = ReaderApplication.serverUrl + "getQuestionTopics?page=" + page + "&userId=" + userId;
        PostRequestClient.getInstance().request(url, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(String body) {
                List<QuestionListBean> topics;
                try {
                    // The body must be a bare JSON array; Gson returns null for an empty body,
                    // which is turned into a failure below.
                    topics = new Gson().fromJson(body, new TypeToken<ArrayList<QuestionListBean>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    topics = null;
                }
                if (topics != null) {
                    callback.onSuccess(topics);
                } else {
                    // Unparsable bodies and failed requests both reach the caller as onFail(null),
                    // so the caller never receives a message.
                    callback.onFail(null);
                }
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(null);
            }
        });
    }

    /**
     * GETs the question types of site siteId, a JSON array.
     */
    public void loadQuestionTypes(String serverUrl, int siteId, ResponseCallback<String> callback) {
        // siteID is the only parameter, and the body goes to the caller unparsed.
        PostRequestClient.getInstance().request(serverUrl + "getQuestionTypes?siteID=" + siteId, callback);
    }

    /**
     * GETs page pageIndex (from 0) of count questions of the type → {list, subIDs: the ids userId
     * follows}.
     */
    public void loadQuestions(String serverUrl, int siteId, int pageIndex, int count, ResponseCallback<String> callback,
                              QuestionTypeBean type, String userId) {
        PostRequestClient.getInstance().request(questionsUrl(serverUrl, siteId, pageIndex, count, type, userId), callback);
    }

    /**
     * As loadQuestions, but only the questions this user or device follows.
     */
    public void loadQuestionsByDevice(String serverUrl, int siteId, int pageIndex, int count, ResponseCallback<String> callback,
                                      QuestionTypeBean type, String userId, String deviceId) {
        // deviceID goes after userID; e.g. device "d1" adds "&deviceID=d1" to the loadQuestions
        // URL.
        PostRequestClient.getInstance().request(questionsUrl(serverUrl, siteId, pageIndex, count, type, userId)
                + "&deviceID=" + deviceId, callback);
    }

    private static String questionsUrl(String serverUrl, int siteId, int pageIndex, int count, QuestionTypeBean type, String userId) {
        // Example: siteId 1, pageIndex 0, count 20, a type with id 5 and userId "u1" give
        // serverUrl + "getQuestions?siteID=1&pageIndex=0&count=20&typeID=5&userID=u1".
        return serverUrl + "getQuestions?siteID=" + siteId + "&pageIndex=" + pageIndex + "&count=" + count
                + "&typeID=" + typeId(type) + "&userID=" + userId;
    }

    /**
     * The type's id as the server names it ("id"); 0, every type, for no type.
     */
    private static int typeId(QuestionTypeBean type) {
        // The bean is turned into a Gson tree and its "id" member is read, so the result follows
        // whatever field Gson writes under that name. Gson leaves out null fields by default, so a
        // type whose id is null also gives 0; a non-numeric id makes getAsInt throw.
        JsonElement id = type == null ? null : new Gson().toJsonTree(type).getAsJsonObject().get("id");
        return id == null ? 0 : id.getAsInt();
    }

    /**
     * POSTs a follow (params: siteID, id, type, userID, userName, device ...); the reply is
     * "true" when it is kept.
     */
    public void followQuestion(String serverUrl, HashMap params, ResponseCallback<String> callback) {
        // params is passed to the client unchanged; no key is added here, so the caller must
        // supply every field.
        PostRequestClient.getInstance().post(serverUrl + "followQuestion", params, callback);
    }

    /**
     * POSTs an unfollow with the params of followQuestion; the reply is "true".
     */
    public void unfollowQuestion(String serverUrl, HashMap params, ResponseCallback<String> callback) {
        PostRequestClient.getInstance().post(serverUrl + "unfollowQuestion", params, callback);
    }

    /**
     * GETs count answered questions of question columnId after lastFileId (0: from the newest) →
     * {countAnswer, list, main}.
     */
    public void loadAnswers(String serverUrl, int siteId, int columnId, int lastFileId, int count, ResponseCallback<String> callback) {
        // Example: siteId 1, columnId 9, lastFileId 0 and count 10 give serverUrl +
        // "getAnswers?siteID=1&columnId=9&lastFileId=0&count=10&type=0"; loadOtherAnswers differs
        // only in type=1.
        PostRequestClient.getInstance().request(answersUrl(serverUrl, siteId, columnId, lastFileId, count) + "&type=0", callback);
    }

    /**
     * As loadAnswers, for the questions still waiting for an answer.
     */
    public void loadOtherAnswers(String serverUrl, int siteId, int columnId, int lastFileId, int count, ResponseCallback<String> callback) {
        PostRequestClient.getInstance().request(answersUrl(serverUrl, siteId, columnId, lastFileId, count) + "&type=1", callback);
    }

    private static String answersUrl(String serverUrl, int siteId, int columnId, int lastFileId, int count) {
        return serverUrl + "getAnswers?siteID=" + siteId + "&columnId=" + columnId + "&lastFileId=" + lastFileId + "&count=" + count;
    }
}
