/*
 * Sends a user's question to the server and reports the result to QuestionDetailActivity.
 * buildCommentParams assembles the form fields, and commitComment posts them to the "ask" endpoint
 * under the app's global address. Loading is shown on start and hidden after either outcome.
 */
package com.galvovex.product.question.presenter;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.question.ui.QuestionDetailActivity;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.HashMap;

public class QuestionCommentPresenter implements BasePresenter {
    private static final String TAG = QuestionCommentPresenter.class.getSimpleName();

    private QuestionDetailActivity activity;

    public QuestionCommentPresenter(QuestionDetailActivity activity){
        this.activity = activity;
    }
    @Override
    public void start() {

    }
    /**
     * Built from the app_global_address string resource with "ask" appended, and read again on
     * every call.
     */
    public String getAskUrl(){
        return ReaderApplication.getInstance().getResources().getString(R.string.app_global_address) + "ask";
    }
    public void commitComment(HashMap map) {
        PostRequestClient.getInstance().post(getAskUrl(), map, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                activity.showLoading();
            }
            @Override
            public void onSuccess(String response) {
                // Only a body exactly equal to "true" counts as success; null or any other text is
                // reported as failure.
                if(response != null && response.equals("true")) {
                    activity.showCommitResult(true);
                }else{
                    activity.showCommitResult(false);
                }
                activity.hideLoading();
                LogUtil.logInfo(TAG, TAG + "-commintComment-onSuccess-" + response);
            }
            @Override
            public void onFail(String content) {
                LogUtil.logInfo(TAG, TAG + "-commintComment-onFail-" + content);
                activity.showCommitResult(false);
                activity.hideLoading();
            }
        });
    }

    /**
     * Produces the map that commitComment expects; siteID is always sent as a string.
     */
    public HashMap buildCommentParams(Account account, String question, String mainId, String device, String topic){
        HashMap paramsMap = new HashMap();
        paramsMap.put("siteID", "" + ReaderApplication.siteId);
        // With no account the user fields are left out entirely, so the request carries only site,
        // question, subject, topic and device.
        if(account != null) {
            paramsMap.put("userID", account.getMember().getUserid());
            paramsMap.put("userName", account.getMember().getNickname());
            paramsMap.put("pic", account.getMember().getHead());
        }
        // 要问的提问
        paramsMap.put("question", question);
        // The mainId argument is sent under the key subjectID.
        paramsMap.put("subjectID", mainId);
        paramsMap.put("topic", topic);
        paramsMap.put("device", device);
        return paramsMap;
    }

}
