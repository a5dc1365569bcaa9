/*
 * Fetches a signed-in member's lists (comments, replies to them, followed authors, asked
 * questions, favourites, messages and activities) and sends signed member-centre posts, reporting
 * each outcome to a ResponseCallback. Each method asks ApiUrls for the address and a Call, then
 * enqueues it. In the reply it either parses the body into beans for onSuccess or calls onFail;
 * transport failures arrive in onFailure. getMyComments and getMyQuestions also store the raw
 * reply in the shared CacheManager, under a key built from the page or start value and the site
 * id. Callbacks run when Retrofit delivers the reply, after the method has returned.
 */
package com.galvovex.product.api;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.askgov.bean.AskGovBean;
import com.galvovex.product.campaign.bean.ActivityBean;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.memberCenter.beans.MyCollection;
import com.galvovex.product.memberCenter.beans.MyComment;
import com.galvovex.product.memberCenter.beans.ResultBean;
import com.galvovex.product.memberCenter.beans.SysMsgResponse;
import com.galvovex.product.newsdetail.bean.FocusData;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人中心业务逻辑类
 */
public class MemberCenterService {
    /**
     * One cache for the app context. Page 2 on site 7 is stored under my_comment2_siteID_7, and
     * start 0 under my_question0_siteID_7.
     */
    public CacheManager cache = CacheManager.getInstance(ReaderApplication.appContext);
    /**
     * volatile makes the instance built inside the lock visible to threads that read it without
     * locking.
     */
    private static volatile MemberCenterService instance;
    private String tag = "MemberCenterService";

    private MemberCenterService() {
    }

    public static MemberCenterService getInstance() {
        if (instance == null) {
            synchronized (MemberCenterService.class) {
                if (instance == null) {
                    instance = new MemberCenterService();
                }
            }
        }
        return instance;
    }

    /**
     * Calls onStart before the request and returns the enqueued Call so the caller can cancel it.
     * A reply that succeeds with a null or empty body reaches neither onSuccess nor onFail.
     */
    public Call getMyComments(int page, String userId, final ResponseCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        String cacheStr = cache.getAsString("my_comment" + page + "_siteID" + "_" + ReaderApplication.siteId);
        if (cacheStr != null && !"null".equalsIgnoreCase(cacheStr)) {
            if (cacheStr.length() > 0) {
            }
        }

        String url = ApiUrls.getInstance().getMyDiscussUrl(page, userId);
        Call call = ApiUrls.getInstance().requestCall(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccess()) {
                    if (response.body() != null && !response.body().toString().equals("")) {
                        ArrayList<MyComment.ListEntity> comments = null;
                        try {
                            // A body that fails to parse leaves comments null. The raw body is
                            // still cached, and onSuccess is still called with null.
                            comments = (ArrayList<MyComment.ListEntity>) MyComment.objectFromData(response.body()).getList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cache.put("my_comment" + page + "_siteID" + "_" + ReaderApplication.siteId, response.body().toString());

                        if (callback != null) {
                            callback.onSuccess(comments);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onFail(null);
                }
            }
        });
        return call;
    }


    /**
     * 获取我的评论回复
     *
     * @param page
     * @param userId
     * @param callback
     */
    public void getMyCommentReplies(int page, String userId, final ResponseCallback callback) {
        // Parses replies the same way as getMyComments, but does not call onStart, cache the body
        // or return the Call.
        String url = ApiUrls.getInstance().getMyDiscussReplyUrl(page, userId);
        Call call = ApiUrls.getInstance().requestCall(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccess()) {
                    if (response.body() != null && !response.body().toString().equals("")) {
                        ArrayList<MyComment.ListEntity> replies = null;
                        try {
                            replies = (ArrayList<MyComment.ListEntity>) MyComment.objectFromData(response.body()).getList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (callback != null) {
                            callback.onSuccess(replies);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFail(null);
            }
        });
    }

    /**
     * 获取我关注作者
     *
     * @param page
     * @param userId
     * @param callback
     */
    public void getMyFocusAuthors(int page, String userId, final ResponseCallback callback) {
        // userId is sent as the id value of the followed-authors address. A parse error or a null
        // list is reported as onSuccess(null), so only HTTP and transport failures reach onFail.
        // callback is used here without a null check and must be non-null.
        String url = ApiUrls.getInstance().getMyAuthorViewUrl(page, userId);
        Call call = ApiUrls.getInstance().requestCall(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccess()) {
                    ArrayList<FocusData> authors;
                    try {
                        authors = JsonUtil.parseFocusData(response.body());
                        if (authors != null) {
                            callback.onSuccess(authors);
                        } else {
                            callback.onSuccess(null);
                        }
                    } catch (Exception e) {
                        callback.onSuccess(null);
                    }
                } else {
                    callback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFail(null);
            }
        });
    }

    /**
     * 获取我的问政
     *
     * @param page
     * @param userID
     * @param callback
     */
    public void getMyAskGov(int page, String userID, final ResponseCallback callback) {
        // A null parse result becomes onSuccess(null). Otherwise only the bean's list is passed
        // on, not the surrounding response.
        String url = ApiUrls.getInstance().getMyQaUrl(page, userID);
        Call call = ApiUrls.getInstance().requestCall(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccess()) {
                    AskGovBean.AskGovResponse askGovResponse = JsonUtil.fromJson(response.body(), AskGovBean.AskGovResponse.class);
                    if (askGovResponse != null) {
                        callback.onSuccess(askGovResponse.list);
                    } else {
                        callback.onSuccess(null);
                    }
                } else {
                    callback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFail(null);
            }
        });
    }

    /**
     * 获取我的收藏
     *
     * @param page
     * @param userId
     * @param callback
     */
    public void getMyCollections(int page, String userId, final ResponseCallback callback) {
        // Handles the reply the same way as getMyAskGov, and also logs the body before parsing it.
        String url = ApiUrls.getInstance().getMyFavUrl(page, userId);
        Call call = ApiUrls.getInstance().requestCall(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccess()) {
                    LogUtil.logInfo("===", "return:" + response.body().toString());
                    MyCollection.CollectionResponse collectionResponse = JsonUtil.fromJson(response.body(), MyCollection.CollectionResponse.class);
                    if (collectionResponse != null) {
                        callback.onSuccess(collectionResponse.list);
                    } else {
                        callback.onSuccess(null);
                    }
                } else {
                    callback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFail(null);
            }
        });
    }


    /**
     * 获取我的提问
     *
     * @param start
     * @param readerId
     * @param lastFileId
     * @param callback
     * @param siteId
     */
    @Deprecated
    public Call getMyQuestions(final int start, final String readerId, int lastFileId, final ResponseCallback callback, final String siteId) {
        // Unlike the other list methods, passes the raw body string to onSuccess without parsing
        // it. onFail receives the error body or the throwable's text. The siteId argument builds
        // the address, but the cache key uses ReaderApplication.siteId.
        if (callback != null) {
            callback.onStart();
        }

        String cacheStr = cache.getAsString("my_question" + start + "_siteID" + "_" + ReaderApplication.siteId);
        if (cacheStr != null && !"null".equalsIgnoreCase(cacheStr)) {
            if (cacheStr.length() > 0) {
            }
        }
        String url = ApiUrls.getInstance().getMyQuestionUrl(start, siteId, readerId, lastFileId);
        Call call = ApiUrls.getInstance().requestCall(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {

                    if (response.body() != null && !response.body().toString().equals("")) {
                        cache.put("my_question" + start + "_siteID" + "_" + ReaderApplication.siteId, response.body().toString());

                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null) {
                    callback.onFail(t.toString());
                }
            }
        });
        return call;
    }


    /**
     * A signed POST succeeds only when the HTTP reply succeeds, the body is non-empty and the
     * parsed ResultBean reports success; onSuccess then gets the raw body string. A ResultBean
     * failure sends result.error to onFail, an HTTP failure sends the response body, and a
     * transport failure sends the throwable's text. version is part of the signature built in
     * ApiUrls.postSignedRequest.
     */
    public void postRequest(String url, HashMap<String, String> params, final ResponseCallback callback, String version) {
        if (callback != null) {
            callback.onStart();
        }

        Call call = ApiUrls.getInstance().postSignedRequest(url, params, version);
        LogUtil.logVerbose(tag, "调用接口：" + url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {
                    // A successful reply with a null or empty body calls neither onSuccess nor
                    // onFail.
                    if (response.body() != null && !response.body().toString().equals("")) {

                        ResultBean result = new com.google.gson.Gson().fromJson(response.body().toString(),
                                ResultBean.class);
                        // The body is parsed even when callback is null, but then nothing is
                        // reported.
                        if (callback != null) {
                            if (result.isSuccess()) {
                                callback.onSuccess(response.body().toString());
                                LogUtil.logVerbose(tag, "成功！result.isSuccess()，response：" + response.body().toString());
                                LogUtil.logVerbose(tag, "成功！result.isSuccess()，result.code：" + result.code);
                            } else {
                                LogUtil.logVerbose(tag, "失败！result.isSuccess()" + response.body().toString());
                                LogUtil.logVerbose(tag, "失败！result.isSuccess()，result.code：" + result.code);
                                callback.onFail(result.error);
                            }
                        }

                    }
                } else {
                    if (callback != null) {
                        callback.onFail(response.body());
                        LogUtil.logVerbose(tag, "失败！response=null");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null) {
                    callback.onFail(t.toString());
                    LogUtil.logVerbose(tag, "失败！onFailure" + t.toString());
                }
            }
        });
    }

    /**
     * Signed member-centre POST as the presenters call it: the same request and reply handling
     * as postRequest, with the caller's tag sent as the signed version.
     */
    public void request(String url, HashMap<String, String> params, ResponseCallback<String> callback, String tag) {
        postRequest(url, params, callback, tag);
    }

    /**
     * 获取我关注的消息
     *
     * @param page
     * @param callback
     */
    public void getMessages(int page, final ResponseCallback callback) {
        // Takes no user id; the message address carries only page and siteID.
        String url = ApiUrls.getInstance().getMessageUrl(page);
        Call call = ApiUrls.getInstance().requestCall(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccess()) {
                    LogUtil.logDebug("===", "return:" + response.body().toString());
                    String body = response.body();
                    // A body that is empty or the text null, in any case, goes to onFail(null)
                    // before Gson is reached. Any other body is parsed, and its list is passed to
                    // onSuccess.
                    if (!StringUtil.isEmpty(body) && !"null".equalsIgnoreCase(body)) {
                        SysMsgResponse sysMsgResponse = new com.google.gson.Gson().fromJson(body, SysMsgResponse.class);
                        callback.onSuccess(sysMsgResponse.list);

                    } else {
                        callback.onFail(null);
                    }
                } else {
                    callback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFail(null);
            }
        });
    }

    /**
     * 获取我的活动
     *
     * @param page
     * @param userId
     * @param callback
     */
    public void getMyActivities(int page, String userId, final ResponseCallback callback) {
        // Handles the reply the same way as getMyAskGov: the parsed list goes to onSuccess, a null
        // parse result to onSuccess(null), and an HTTP or transport failure to onFail(null).
        String url = ApiUrls.getInstance().getMyActivityUrl(page, userId);
        Call call = ApiUrls.getInstance().requestCall(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.isSuccess()) {
                    LogUtil.logDebug("===", "return:" + response.body().toString());
                    ActivityBean.ActivityResponse activityResponse = JsonUtil.fromJson(response.body(), ActivityBean.ActivityResponse.class);
                    if (activityResponse != null) {
                        callback.onSuccess(activityResponse.list);
                    } else {
                        callback.onSuccess(null);
                    }
                } else {
                    callback.onFail(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFail(null);
            }
        });
    }
}
