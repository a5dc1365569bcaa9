/*
 * Sends a phone-binding request through MemberCenterService, using the caller's parameter map and
 * tag and registering itself as the callback. The outcome reaches BindPhoneView as a success flag
 * plus either the response or the error text.
 */
package com.galvovex.product.membercenter.presenter;

import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.api.ApiUrls;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.membercenter.view.BindPhoneView;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.HashMap;

public class BindPhonePresenter implements BasePresenter, ResponseCallback<String> {
    private static final String TAG = BindPhonePresenter.class.getSimpleName();
    private BindPhoneView view;

    public BindPhonePresenter(BindPhoneView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void start() {
    }

    @Override
    public void onSuccess(String response) {
        view.onBindPhoneResult(true, response);
    }


    @Override
    public void onFail(String err) {
        view.onBindPhoneResult(false, err);
    }

    public void bindPhone(HashMap<String, String> map, String requestTag) {
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getBindPhoneUrl(), map, this, requestTag);
        // The map is logged only after the request has been handed off, so the log line appears
        // whatever the request's outcome.
        LogUtil.logVerbose(TAG, "bindPhone: " + map);
    }
}
