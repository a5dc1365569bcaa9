/*
 * Sends a registration request through MemberCenterService and answers it itself as the
 * ResponseCallback. onStart puts the view into its submitting state. onSuccess hides loading and
 * hands the view the parsed Account. onFail shows a message and resets the form. The view is fixed
 * at construction and receives every callback.
 */
package com.galvovex.product.membercenter.presenter;

import com.galvovex.product.api.ApiUrls;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.membercenter.view.RegisterView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.StringUtil;
import com.galvovex.product.welcome.presenter.BasePresenter;

import java.util.HashMap;

/**
 * Registers a member with phone and password. The view shows the submitting state while the
 * request runs; a failure resets the SMS-code row so a new code can be asked for.
 */
public class RegisterPresenter implements BasePresenter, ResponseCallback<String> {
    private RegisterView view;

    public RegisterPresenter(RegisterView view) {
        this.view = view;
    }

    /**
     * map: phone, password (encrypted), siteid.
     */
    public void register(HashMap<String, String> map, String requestTag) {
        // Because this presenter is the callback, the view learns of the request only through
        // onStart, onSuccess and onFail; requestTag is passed through unchanged.
        MemberCenterService.getInstance().request(ApiUrls.getInstance().getRegisterUrl(), map, this, requestTag);
    }

    @Override
    public void onStart() {
        view.showSubmitting();
    }

    @Override
    public void onSuccess(String response) {
        // The reply is the new account; the member logs in separately.
        view.hideLoading();
        // Account.objectFromData parses the raw reply string into the account given to the view.
        view.onRegisterSuccess(Account.objectFromData(response));
    }

    @Override
    public void onFail(String err) {
        // A null or empty err falls back to a generic message.
        if (StringUtil.isEmpty(err)) {
            view.showErrorMessage("注册失败,请稍后重试");
        } else {
            view.showErrorMessage(err);
        }
        // The form is reset after the message on every failure, a blank error included.
        view.resetForm();
    }

    @Override
    public void start() {
    }
}
