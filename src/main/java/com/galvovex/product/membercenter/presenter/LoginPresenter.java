/*
 * Sends account login requests through MemberCenterService with itself as the callback and shows
 * loading when the request starts. A successful response is parsed into an Account and passed to
 * LoginView together with isLoginOthers, which only login sets, always to false. Any failure shows
 * a fixed retry message instead of the server text.
 */
package com.galvovex.product.membercenter.presenter;

import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.callback.ResultCallback;
import com.galvovex.product.api.ApiUrls;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.membercenter.view.LoginView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.HashMap;

public class LoginPresenter implements BasePresenter,
        ResponseCallback<String>, ResultCallback<String> {
    private static final String TAG = LoginPresenter.class.getSimpleName();
    private LoginView view;
    private boolean isLoginOthers = false;
    HashMap map = new HashMap();

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public void login(HashMap map, String tag) {
        isLoginOthers = false;
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getLoginUrl(), map, this, tag);
    }

    @Override
    public void onStart() {
        view.showLoading();
    }

    @Override
    public void onSuccess(String response) {
        Account account = Account.objectFromData(response);
        LogUtil.logInfo(TAG, TAG + "-login-onSuccess-" + ",isLoginOthers:" + isLoginOthers);
        // Both branches make the same call, so the flag changes only what the view is told, not
        // the path taken here.
        if (isLoginOthers) {
            view.onLoginResult(account, isLoginOthers);
        } else {
            view.onLoginResult(account, isLoginOthers);
        }

        view.hideLoading();
    }

    @Override
    public void onFail(String err) {
        LogUtil.logInfo(TAG, TAG + "-login-onFail-" + err);
        view.showError("登录失败,请稍后重试");
        view.hideLoading();
    }

    @Override
    public void start() {
    }
}
