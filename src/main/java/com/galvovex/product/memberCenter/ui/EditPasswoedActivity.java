/*
 * Checks the three fields on the device, then passes the account and both encrypted passwords to
 * ChangePasswordPresenter, which calls showLoading and hideLoading through ChangePasswordView. The
 * result comes back over the default EventBus, so the screen registers when the presenter is made
 * and unregisters in onDestroy. encryptedNewPassword carries the value from the submit to the
 * subscriber that stores it.
 */
package com.galvovex.product.memberCenter.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.membercenter.presenter.ChangePasswordPresenter;
import com.galvovex.product.membercenter.view.ChangePasswordView;
import com.galvovex.product.util.EncryptUtils;
import com.galvovex.product.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Changes the signed-in member's password: the current one and the new one twice (6 to 15
 * characters, both the same). Both are sent encrypted, as the login sends them. Success arrives
 * as ChangePasswordPresenter's FlagMessageBean: its message is shown, the stored password
 * (prefs user_info.password) follows, and the screen closes.
 */
public class EditPasswoedActivity extends BaseActivity implements ChangePasswordView {

    @Bind(R.id.edit_password_old)
    EditText oldPassword;
    @Bind(R.id.edit_password_new)
    EditText newPassword;
    @Bind(R.id.edit_password_confirm)
    EditText confirmPassword;

    private ChangePasswordPresenter presenter;
    private ProgressDialog loadingDialog;
    /** The encrypted new password of the request under way. */
    private String encryptedNewPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.edit_password_activity;
    }

    @Override
    protected String getTitleText() {
        return "修改密码";
    }

    @Override
    protected void initPresenter() {
        presenter = new ChangePasswordPresenter(this);
        // Registered before any submit can happen, so the result event always finds this
        // subscriber.
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.edit_password_submit)
    public void onClick(View view) {
        String old = oldPassword.getText().toString();
        String password = newPassword.getText().toString();
        // The checks run in order and stop at the first failure: empty fields, then the new
        // password's length, then the match. An empty confirmation is caught by the match test,
        // not by the empty check.
        if (old.equals("") || password.equals("")) {
            ToastUtils.show(context, "必填信息不能为空");
        } else if (password.length() < 6 || password.length() > 15) {
            ToastUtils.show(context, "密码长度须在6~15位之间");
        } else if (!password.equals(confirmPassword.getText().toString())) {
            ToastUtils.show(context, "密码不一致");
        } else {
            // Kept in a field so that the subscriber stores the same encrypted value that was
            // sent. A second submit before the reply replaces it.
            encryptedNewPassword = EncryptUtils.encrypt(password);
            presenter.changePassword(getAccount(), EncryptUtils.encrypt(old), encryptedNewPassword,
                    ReaderApplication.serverUrl);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordChanged(UserSession.FlagMessageBean result) {
        // A result with enabled false is ignored here: nothing is stored, shown or closed.
        if (result.enabled) {
            // apply() writes to disk in the background, but the in-memory preferences hold the new
            // value at once for readers in this process.
            getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("password", encryptedNewPassword).apply();
            ToastUtils.show(context, result.message);
            finish();
        }
    }

    @Override
    public void showLoading() {
        // A new dialog is made on every call. hideLoading dismisses it and clears the field, so a
        // second hideLoading does nothing.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在提交...请稍后");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no result event is delivered while the screen is torn down.
        // hideLoading then dismisses a dialog that is still showing.
        EventBus.getDefault().unregister(this);
        hideLoading();
        super.onDestroy();
    }
}
