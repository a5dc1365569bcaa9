/*
 * Drives a question list screen: it loads the question categories, loads pages of 20 questions,
 * and follows or unfollows single questions. start and refresh ask for page 0 in replace mode,
 * while loadMore asks for a given page in append mode. The callback decides from the page size
 * whether to offer another page. Each question response also carries the ids the user follows,
 * which replace the static followedIds set that isFollowed and updateFollowState read and write.
 * When useDevice is set, the request also sends the device id and load-more is never offered.
 */
package com.galvovex.product.question.presenter;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.question.api.QuestionApi;
import com.galvovex.product.question.bean.QuestionListBean;
import com.galvovex.product.question.bean.QuestionTypeBean;
import com.galvovex.product.question.view.QuestionListView;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.presenter.BasePresenter;
import com.galvovex.product.widget.FollowButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuestionListPresenter implements BasePresenter {
    private String tag = "QAPresenterImpl";
    QuestionListView view;
    private boolean isLoadMore;//是否是向下的加载方式
    QuestionTypeBean questionType;
    private ReaderApplication application;
    private boolean useDevice;
    /**
     * Static, so every instance and the static methods share one set of followed question ids.
     */
    private static Set<Integer> followedIds;
    public QuestionListPresenter(QuestionTypeBean questionType, QuestionListView view, ReaderApplication app, boolean useDevice) {
        this.questionType = questionType;
        this.view = view;
        this.application = app;
        this.useDevice = useDevice;
        // Replacing the static set here clears follow state for all readers until the next
        // question response arrives.
        followedIds = new HashSet<Integer>();
    }
    /**
     * 列表数据加载
     */
    public void loadQuestionTypes() {
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onStart() { }

            @Override
            public void onSuccess(String responseString) {
                List<QuestionTypeBean> list = null;
                try {
                    if (!StringUtils.isBlank(responseString)) {
                        Type type = new TypeToken<ArrayList<QuestionTypeBean>>() {
                        }.getType();
                        Gson gson = new Gson();
                        list = gson.fromJson(responseString, type);
                    }
                } catch (Exception e) {
                    LogUtil.logDebug(tag, e.getMessage());
                    e.printStackTrace();
                }

                if (list != null) {
                    view.showQuestionTypes(list);
                }
            }
            @Override
            public void onFail(String content) {
                view.hideLoading();
                view.showError("");
            }
        };
        // 请求数据
        QuestionApi.getInstance().loadQuestionTypes(application.serverUrl, ReaderApplication.siteId, callback);
    }

    //开始时候加载数据
    @Override
    public void start() {
        view.showLoading();
        isLoadMore = false;
        this.loadQuestionList(0);
    }

    public void loadQuestionList(int pageIndex) {
        // Read when the request is made, not when the response arrives.
        Account account = application.getAccount();
        LogUtil.logInfo(tag, tag + "loadNewsListData--time");
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(String response) {
                List<QuestionListBean> list = null;
                try {
                    if (!StringUtils.isBlank(response)) {
                        Type type = new TypeToken<QuestionListBean.QuestionResponse>() {
                        }.getType();
                        Gson gson = new Gson();
                        QuestionListBean.QuestionResponse questionResponse = gson.fromJson(response, type);
                        if (questionResponse != null) {
                            list = questionResponse.list;
                            // subIDs is a comma-separated list of followed question ids; it is
                            // loaded whether or not list is null.
                            loadFollowedIds(questionResponse.subIDs);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logDebug(tag, e.getMessage());
                    e.printStackTrace();
                }

                if (list != null) {
                    // Example: page 2 returning 20 items gives nextPage 3, while returning 7 items
                    // leaves nextPage 0 with load-more off.
                    int nextPage = 0;
                    // A full page of 20 means more may follow; the position passed is the next
                    // page index, which loadMore sends back. In device mode load-more is never
                    // offered.
                    if (list.size() == 20) {
                        nextPage = pageIndex + 1;
                        if(!useDevice) {
                            view.setLoadMore(true, nextPage);
                        }else{
                            view.setLoadMore(false, nextPage);
                        }
                    } else {
                        view.setLoadMore(false, nextPage);
                    }
                    LogUtil.logInfo(tag, tag + "-loadNewsListData-thisLastdocID:" + nextPage);
                    LogUtil.logInfo(tag, tag + "-loadNewsListData-isLoadMore:" + isLoadMore);
                    // loadMore sets append mode; start and refresh clear it, so the list is
                    // replaced and the loading indicator hidden.
                    if (isLoadMore) {
                        view.appendQuestions(list);
                    } else {
                        view.showQuestions(list);
                        view.hideLoading();
                    }
                }
            }
            @Override
            public void onFail(String content) {
                view.hideLoading();
                view.showError("");
            }
        };
        // 请求数据
        String userId = (account != null)?account.getMember().getUserid():"0";
        if(useDevice) {
            QuestionApi.getInstance().loadQuestionsByDevice(application.serverUrl, ReaderApplication.siteId, pageIndex, 20, callback, questionType, userId, application.deviceId);
        }else{
            QuestionApi.getInstance().loadQuestions(application.serverUrl, ReaderApplication.siteId, pageIndex, 20, callback, questionType, userId);
        }
    }

    /**
     * Goes back to page 0 in replace mode, like start but without showing the loading indicator.
     */
    public void refresh() {
        isLoadMore = false;
        this.loadQuestionList(0);
    }

    /**
     * The null check covers calls made before any presenter, update or load has created the set.
     */
    public static boolean isFollowed(int questionId){
        if(followedIds == null){
            return false;
        }
        if(followedIds.contains(questionId)){
            return true;
        }
        return false;
    }

    /**
     * Sets isLoadMore first so the callback appends; pageIndex goes to the request as it is.
     */
    public void loadMore(int pageIndex) {
        isLoadMore = true;
        this.loadQuestionList(pageIndex);
    }
    /**
     * Button states used here are 0 not followed, 1 while a request runs, and 2 followed. The
     * state before the tap picks the action. On a "true" reply the shared set and the button move
     * to the new state; on any other reply or a failure the button returns to its earlier state.
     * account must be non-null because its member data is read.
     */
    public void toggleFollow(final QuestionListBean question, Account account, final FollowButton button){
        //点击之前的按钮状态，如果是0则增加关注，否则是移除关注
        final int state = button.getState();
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onStart() {
                button.setState(1);
            }

            @Override
            public void onSuccess(String result) {
                // A starting state of 0 means the tap was a follow; any other starting state is
                // handled as an unfollow.
                if(state == 0) {
                    if (result.equals("true")) {
                        updateFollowState(question, true);
                        button.setState(2);
                    }else{
                        button.setState(state);
                    }
                }else{
                    if (result.equals("true")) {
                        updateFollowState(question, false);
                        button.setState(0);
                    }else{
                        button.setState(state);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                button.setState(state);
            }
        };

        HashMap paramsMap = new HashMap<>();
        paramsMap.put("siteID", "" + ReaderApplication.siteId);
        // 即fileId
        paramsMap.put("id", "" + question.getFileId());
        paramsMap.put("type", "3");
        //经度
        paramsMap.put("longitude", "0");
        //纬度
        paramsMap.put("latitude", "0");
        //地址
        paramsMap.put("location","");
        // 用户id
        paramsMap.put("userID", account.getMember().getUserid());
        //用户名
        paramsMap.put("userName", account.getMember().getNickname());
        //设备
        paramsMap.put("device", application.deviceId);
        // The state is read before this request starts, so in state 1 neither call is made and the
        // tap does nothing.
        if(button.getState() == 2) {
            QuestionApi.getInstance().unfollowQuestion(application.serverUrl, paramsMap, callback);
        }else if(button.getState() == 0) {
            QuestionApi.getInstance().followQuestion(application.serverUrl, paramsMap, callback);
        }
    }
    /**
     * Creates the set lazily so this works before any presenter exists; the key is the question's
     * file id.
     */
    public static void updateFollowState(QuestionListBean question, boolean isFollowed){
        if(followedIds == null){
            followedIds = new HashSet<Integer>();
        }
        if(isFollowed) {
            followedIds.add(new Integer(question.getFileId()));
        }else{
            followedIds.remove(new Integer(question.getFileId()));
        }
    }
    /**
     * Replaces the whole set with the ids in a comma-separated string, and blank input leaves it
     * empty. Parsing stops at the first entry Integer.valueOf rejects and keeps those before it:
     * "12,7,x,9" gives {12, 7}, and "12, 7" gives {12} because of the space.
     */
    public static void loadFollowedIds(String followedStr){
        if(followedIds == null){
            followedIds = new HashSet<Integer>();
        }
        followedIds.clear();
        if(StringUtils.isBlank(followedStr)){
            return;
        }
        try {
            String[] numbers = followedStr.split(",");
            for (String num : numbers) {
                followedIds.add(Integer.valueOf(num));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void bindFollowButton(FollowButton mFollowButton) {
    }
}
