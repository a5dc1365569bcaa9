/*
 * Submits a forgotten-password request, built by the caller, through MemberCenterService with
 * itself as the callback. ForgetPasswordView receives only a boolean outcome; the failure text
 * goes to the log and is not shown.
 */
package com.galvovex.product.membercenter.presenter;

import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.api.ApiUrls;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.membercenter.view.ForgetPasswordView;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.HashMap;

public class ForgetPasswordPresenter implements BasePresenter, ResponseCallback<String> {
    private static final String TAG = ForgetPasswordPresenter.class.getSimpleName();
    private ForgetPasswordView view;

    public ForgetPasswordPresenter(ForgetPasswordView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response) {
        // The response body is not examined here, so any call to onSuccess counts as success.
        view.onForgetPasswordResult(true);
    }

    @Override
    public void onFail(String err) {
        LogUtil.logInfo(TAG, TAG + "forgetPwd-onFail-" + err);
        view.onForgetPasswordResult(false);
    }

    @Override
    public void start() {

    }

    public void forgetPassword(HashMap<String, String> map, String requestTag) {
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getForgetPasswordUrl(), map, this, requestTag);
        LogUtil.logVerbose(TAG, "forgetPwd: " + map);
    }
}
