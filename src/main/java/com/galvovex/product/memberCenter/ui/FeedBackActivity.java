/*
 * Collects the form into a map of strings, posts it through PostRequestClient and handles the
 * callback. onStart shows a progress dialog. onSuccess and onFail both hide it, and then either
 * read the body as a ResultBean or show a general failure toast.
 */
package com.galvovex.product.memberCenter.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.beans.ResultBean;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

/**
 * Sends the reader's feedback to the server: POST serverUrl + "feedback" with content, contact,
 * userID (the member's uid, "0" when signed out), siteID and devid. The reply is a member-centre
 * result: code "1" takes it and closes the screen, otherwise its error is shown.
 */
public class FeedBackActivity extends BaseActivity {

    @Bind(R.id.feedback_content)
    EditText contentEdit;
    @Bind(R.id.feedback_contact)
    EditText contactEdit;

    private ProgressDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_activity;
    }

    @Override
    protected String getTitleText() {
        return "意见反馈";
    }

    @OnClick(R.id.feedback_submit)
    public void onClick(View view) {
        // Trimmed before the check, so content made only of spaces counts as empty. The contact
        // may be empty and is then sent as "".
        String content = contentEdit.getText().toString().trim();
        if (StringUtils.isBlank(content)) {
            ToastUtils.show(context, "请输入反馈内容");
            return;
        }
        Account account = getAccount();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("contact", contactEdit.getText().toString().trim());
        // The account and its member must both be non-null. A cached login without a member object
        // also sends "0".
        params.put("userID", account != null && account.getMember() != null ? account.getMember().getUid() : "0");
        // siteId is turned into text because every value in params is a String.
        params.put("siteID", String.valueOf(ReaderApplication.siteId));
        // application is inherited from the base class and supplies the device id.
        params.put("devid", application.deviceId);
        // The address is serverUrl with "feedback" joined directly onto it, so serverUrl has to
        // end with '/'.
        PostRequestClient.getInstance().post(ReaderApplication.serverUrl + "feedback", params, new ResponseCallback<String>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(String body) {
                hideLoading();
                // Starts null, so a body that does not parse goes to the failure branch instead of
                // throwing.
                ResultBean result = null;
                try {
                    // Gson also returns null for a null body, and the same null test covers that
                    // case.
                    result = new Gson().fromJson(body, ResultBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (result != null && result.isSuccess()) {
                    ToastUtils.show(context, "感谢您的反馈");
                    finish();
                } else {
                    // Shows the server's error when there is one. A null result, or one whose
                    // error is blank, falls back to the general message.
                    ToastUtils.show(context, result != null && !StringUtils.isBlank(result.error) ? result.error : "提交失败，请稍后重试");
                }
            }

            @Override
            public void onFail(String err) {
                // err is not shown, so every transport failure gives the same message.
                hideLoading();
                ToastUtils.show(context, "提交失败，请稍后重试");
            }
        });
    }

    @Override
    public void showLoading() {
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
        // Dismisses a dialog that is still showing when the screen closes before the callback
        // arrives.
        hideLoading();
        super.onDestroy();
    }
}
