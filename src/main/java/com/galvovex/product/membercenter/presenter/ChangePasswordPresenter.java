/*
 * Changes the member's password: changePassword shows loading, builds a form of uid, old password
 * and new password, and posts it through MemberCenterService with this presenter as the callback.
 * The view itself only ever sees loading and error calls; a success is left to EventBus
 * subscribers. A failure shows the server text, or a fixed fallback message when that text is
 * empty.
 */
package com.galvovex.product.membercenter.presenter;

import android.text.TextUtils;

import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.api.ApiUrls;
import com.galvovex.product.api.MemberCenterService;
import com.galvovex.product.api.UserSession.FlagMessageBean;
import com.galvovex.product.membercenter.view.ChangePasswordView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.welcome.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class ChangePasswordPresenter implements BasePresenter, ResponseCallback<String> {
    private ChangePasswordView view;

    public ChangePasswordPresenter(ChangePasswordView view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    /**
     * 修改密码成功
     *
     * @param response
     */
    @Override
    public void onSuccess(String response) {
        // Success hides loading and passes a FlagMessageBean flagged true to the default EventBus.
        view.hideLoading();
        EventBus.getDefault().post(new FlagMessageBean(true, "修改成功"));
    }

    /**
     * 修改失败
     *
     * @param err
     */
    @Override
    public void onFail(String err) {
        view.hideLoading();
        // TextUtils.isEmpty is true for both null and "", so either one gets the generic message.
        if (TextUtils.isEmpty(err)) {
            view.showError("错误");
        } else {
            view.showError(err);
        }
    }

    public void changePassword(Account account, String password, String newPassword, String requestTag) {
        view.showLoading();

        HashMap<String, String> map = new HashMap<>();
        // The account must carry a member.
        map.put("uid", account.getMember().getUid());
        map.put("password", password);
        map.put("newPassword", newPassword);

        MemberCenterService.getInstance().request(ApiUrls.getInstance().getChangePasswordUrl(), map, this, requestTag);
    }

    @Override
    public void start() {

    }
}
