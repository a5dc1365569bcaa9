/*
 * Presents a sign-up form for an activity identified by an article id, asking for a name and a
 * mobile number, and hands the validated entries to JoinPresenter. When the user is logged in,
 * account data prefills the form and supplies the user id, nickname and avatar link sent with the
 * request; otherwise the login screen opens. The presenter reports back through onJoinResult with
 * a result string, and a success closes the screen.
 */
package com.galvovex.product.campaign.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.mvp.presenter.JoinPresenter;
import com.galvovex.product.mvp.view.JoinView;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.util.DeviceUtils;

public class JoinActivity extends BaseActivity implements JoinView {
    @Bind(R.id.view_btn_left)
    Button btLeft;

    @Bind(R.id.blank_view)
    View blank_view;

    /**
     * The blank area, cancel and the back button all close the screen without submitting; only ok
     * triggers submission.
     */
    @OnClick({R.id.blank_view, R.id.cancel, R.id.ok, R.id.view_btn_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.blank_view:
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                submitJoin();
                break;
            case R.id.view_btn_left:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Validation stops at the first failure in this order: empty name, empty phone, then a number
     * that DeviceUtils rejects. Each failure shows a short toast and nothing is sent.
     */
    private void submitJoin() {
        if (TextUtils.isEmpty(etname.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(phonenum.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();

        } else if (!TextUtils.isEmpty(phonenum.getText().toString())
                && !DeviceUtils.isMobileNumber(phonenum.getText().toString())) {
            Toast.makeText(getApplicationContext(), "手机号码格式错误", Toast.LENGTH_SHORT).show();
        } else {
            // Typed values replace the account phone stored by fillUserInfo, and userName becomes
            // the nickname rather than the username set there.
            name = etname.getText().toString();
            phone = phonenum.getText().toString();
            if (account != null) {
                userId = account.getMember().getUserid();
                userName = account.getMember().getNickname();
            } else {
                userId = "0";
                userName = "手机用户";
            }
            joinPresenter.join(joinPresenter.buildJoinParams(articleId, userId, userName, name, phone, deviceId, headUrl));

        }

    }

    @Bind(R.id.ok)
    Button btOk;
    @Bind(R.id.cancel)
    Button btCancel;

    @Bind(R.id.name)
    EditText etname;
    @Bind(R.id.phonenum)
    EditText phonenum;
    private String name;
    private String phone;
    private int articleId;
    private String deviceId;
    private String headUrl;
    private JoinPresenter joinPresenter;
    private String userId;
    private String userName;
    private Boolean loggedIn = false;

    /**
     * Runs on every resume, so coming back from the login screen picks up the new account. Each
     * time it rewrites the phone field, replacing anything typed; the name field is only filled in
     * initData.
     */
    private void fillUserInfo() {
        loggedIn = ReaderApplication.isLogin;
        if (loggedIn) {
            account = getAccount();
            if (account != null) {

                phone = account.getMember().getPhone();
                userName = account.getMember().getUsername();
                headUrl = account.getMember().getHead();
                userId = account.getMember().getUserid();
                EditText editTextPhonenum = (EditText) findViewById(R.id.phonenum);
                editTextPhonenum.setText(phone);
            }
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_join;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initExtras(Bundle extras) {
        // A missing articleId becomes 0 and a missing deviceId stays null; both go unchanged into
        // the join parameters.
        articleId = extras.getInt("articleId", 0);
        deviceId = extras.getString("deviceId");
    }

    @Override
    protected void initPresenter() {
        joinPresenter = new JoinPresenter(this, mainHandler);
    }

    /**
     * An empty or null result means the request failed. "true" confirms and closes, "false" keeps
     * the form open for a retry, and any other text is ignored with no feedback.
     */
    @Override
    public void onJoinResult(String result) {
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(getApplicationContext(), "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            switch (result) {
                case "true":
                    Toast.makeText(getApplicationContext(), "成功参加活动", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case "false":
                    Toast.makeText(getApplicationContext(), "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Left empty, so no progress indicator appears while the request runs.
     */
    @Override
    public void onLoadingShow() {

    }

    @Override
    public void onLoadingHide() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        fillUserInfo();
    }

    @Override
    protected void initData() {
        if (ReaderApplication.isLogin) {
            account = getAccount();
            if (etname != null && account != null) {
                // A local variable that shadows the userName field, so the field is untouched
                // here.
                String userName = account.getMember().getUsername();
                if (userName != null) {
                    etname.setText(userName);
                }
            }
            EditText editTextPhonenum = (EditText) findViewById(R.id.phonenum);
            if (editTextPhonenum != null && account != null) {
                String mobile = account.getMember().getPhone();
                if (mobile != null) {
                    editTextPhonenum.setText(mobile);
                }
            }
        } else {
            // When not logged in, the login screen opens with request code 1. The form is filled
            // by fillUserInfo when this screen resumes afterwards.
            Intent intent = new Intent();
            intent.setClass(this, NewLoginActivity.class);
            startActivityForResult(intent, 1);
        }

    }
}
