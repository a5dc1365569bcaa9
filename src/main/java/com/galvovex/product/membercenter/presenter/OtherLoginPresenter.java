/*
 * Handles two login routes against MemberCenterService: loginOthers posts to the third-party login
 * URL and login posts to the account login URL. Each sets isLoginOthers first, so the shared
 * onSuccess can tell the view which route produced the Account. onStart shows loading; a failure
 * shows the server text, or a fixed retry message when that text is empty. Because one flag serves
 * both routes, a second call made before the first response returns changes what that first
 * response reports.
 */
package com.galvovex.product.membercenter.presenter;

import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.callback.ResultCallback;
import com.galvovex.product.api.ApiUrls;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.membercenter.view.LoginView2;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.StringUtil;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.HashMap;

/**
 * 实现微信和qq的登陆接口
 */

public class OtherLoginPresenter implements BasePresenter,
        ResponseCallback<String>, ResultCallback<String> {
    private static final String TAG = OtherLoginPresenter.class.getSimpleName();
    private LoginView2 view;
    private boolean isLoginOthers = false;
    HashMap map = new HashMap();

    public OtherLoginPresenter(LoginView2 view) {
        this.view = view;
    }

    /**
     * wxqq 登陆接口
     *
     * @param map
     * @param requestTag
     */
    public void loginOthers(HashMap map, String requestTag) {
        // The flag has to be set before the request, because onSuccess reads it only when the
        // response arrives.
        isLoginOthers = true;
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getOtherLoginUrl(), map, this, requestTag);
    }

    @Override
    public void onStart() {
        view.showLoading();
    }

    /**
     * 登陆接口
     *
     * @param map
     * @param requestTag
     */
    public void login(HashMap map, String requestTag) {
        isLoginOthers = false;
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getAccountLoginUrl(), map, this, requestTag);
    }

    @Override
    public void onSuccess(String response) {
        Account account = Account.objectFromData(response);
        LogUtil.logInfo(TAG, TAG + "-login-onSuccess-" + ",isLoginOthers:" + isLoginOthers);

        int uid = Integer.parseInt(account.getMember().getUid());
        view.onLoginResult(account, isLoginOthers);

        view.hideLoading();
    }

    @Override
    public void onFail(String err) {
        LogUtil.logInfo(TAG, TAG + "-login-onFail-" + err);
        if (StringUtil.isEmpty(err)) {
            view.showError("登录失败,请稍后重试");
        } else {
            view.showError(err);
        }
        view.hideLoading();
    }

    @Override
    public void start() {

    }
}
