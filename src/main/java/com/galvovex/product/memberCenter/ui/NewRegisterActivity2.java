/*
 * Drives a phone-number registration screen: the user requests an SMS code, enters it along with a
 * password typed twice, and the activity submits the registration through RegisterPresenter.
 * SMSSDK results come in through the handler installed in onCreate, are reposted on EventBus as
 * DataPayload and handled on the main thread. There, a successful code submission, or an earlier
 * smart verification, leads to the register call. Validation errors and status messages are posted
 * as PageBean codes to the same bus and turned into toasts or widget changes by
 * receivedRegistEvent, so the activity must stay registered between initViews and onDestroy. The
 * presenters answer through the RegisterView and LoginView2 callbacks, which close the progress
 * dialog, show messages and finish the screen.
 */
package com.galvovex.product.memberCenter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.membercenter.presenter.OtherLoginPresenter;
import com.galvovex.product.membercenter.presenter.RegisterPresenter;
import com.galvovex.product.membercenter.view.LoginView2;
import com.galvovex.product.membercenter.view.RegisterView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.EncryptUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.TaskSubmitUtil;
import com.galvovex.product.util.ToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewRegisterActivity2 extends BaseActivity implements RegisterView, LoginView2 {
    @Bind(R.id.edt_regist_pwd_one)
    EditText edtRegistPwdOne;
    @Bind(R.id.edt_regist_pwd_two)
    EditText edtRegistPwdTwo;
    @Bind(R.id.btn_regist2)
    Button btnRegist2;
    @Bind(R.id.regist_phone)
    EditText registPhone;
    @Bind(R.id.register_sms_code)
    EditText registerSmsCode;
    @Bind(R.id.register_username)
    EditText registerUsername;
    @Bind(R.id.register_nickname)
    EditText registerNickname;
    @Bind(R.id.register_region)
    EditText registerRegion;
    @Bind(R.id.register_org)
    EditText registerOrg;
    @Bind(R.id.register_position)
    EditText registerPosition;
    @Bind(R.id.regist_get_sms)
    Button registGetSms;
    @Bind(R.id.home_mainview_split)
    View split;
    @Bind(R.id.tv_home_title)
    TextView title;
    @Bind(R.id.btn_login)
    TextView btn_login;
    @Bind(R.id.tv_protocol_html)
    TextView tvProtocolHtml;
    @Bind(R.id.privacy_text)
    TextView tvPrivacyPolicy;

    /**
     * Bundle passed to initExtras. initData reads the initial phone number from it, so initExtras
     * must have run first.
     */
    private Bundle arguments;

    /**
     * Overwritten from the phone field on each get-code or register click, and sent by
     * buildRegisterParams.
     */
    private String phone;  //手机号码
    private String encryptedPassword; //加密密码

    //输入数据
    public String password;
    /**
     * Both values are refreshed from the two password fields on every isInputValid call.
     */
    public String confirmPassword;

    /**
     * Started only when a PageBean with code 13 arrives, that is, once the SDK confirms a code was
     * requested. It keeps the get-code button locked for 60 seconds.
     */
    private SmsCountDownTimer countDownTimer;
    private EventHandler smsEventHandler;

    private OtherLoginPresenter loginPresenter;
    private RegisterPresenter registerPresenter;

    /**
     * Taken from the boolean the SDK returns with a successful get-code event. When true, the
     * register click skips code submission and registers directly.
     */
    private boolean smsVerified;
    /**
     * There is at most one dialog at a time: showProgress builds it only while this is null, and
     * dismissProgress clears it after dismissing.
     */
    private MaterialDialog progressDialog;

    /**
     * Checks run in order and stop at the first failure: an empty password (code 5), a length
     * outside 6 to 15 inclusive (code 7), or a mismatch with the confirmation (code 8). For
     * example, a 5-character password gets code 7, and a valid 10-character password with a
     * different confirmation gets code 8. Each failure posts its code for receivedRegistEvent to
     * toast and leaves the register button clickable and focusable, so the user can retry.
     */
    private boolean isInputValid() {
        password = edtRegistPwdOne.getText().toString();
        confirmPassword = edtRegistPwdTwo.getText().toString();
        if (password.equals("")) {
            //"必填信息不能为空"
            EventBus.getDefault().post(new UserSession.PageBean(5, "必填信息不能为空"));
            btnRegist2.setClickable(true);
            btnRegist2.setFocusable(true);
            return false;
        } else if (password.length() < 6 || password.length() > 15) {
            //密码长度须在6~15位之间
            EventBus.getDefault().post(new UserSession.PageBean(7, "密码长度须在6~15位之间"));
            btnRegist2.setClickable(true);
            btnRegist2.setFocusable(true);
            return false;
        }
        if (!password.equals(confirmPassword)) {
            //密码不一致
            EventBus.getDefault().post(new UserSession.PageBean(8, "密码不一致"));
            btnRegist2.setClickable(true);
            btnRegist2.setFocusable(true);
            return false;
        }

        return true;
    }

    /**
     * Only the password fields are checked here. The SMS code is checked by onClick afterwards.
     */
    private boolean checkInput(){
        return isInputValid();
    }

    /**
     * Nulling the field after dismiss lets the next showProgress build a fresh dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Encrypts the text read again from the first password field, not the password field, and
     * keeps the result in encryptedPassword. phone must already hold the number from the click
     * that led here; it is passed through StringUtils.stripPhone before being sent.
     */
    private HashMap<String, String> buildRegisterParams() {
        // 密码
        encryptedPassword = EncryptUtils.encrypt(edtRegistPwdOne.getText().toString());
        HashMap<String, String> registParams = new HashMap<>();
        registParams.put("phone", StringUtils.stripPhone(phone));
        registParams.put("password", encryptedPassword);
        registParams.put("siteid", String.valueOf(ReaderApplication.siteId));
        return registParams;
    }

    /**
     * The result is only wrapped and posted here. registSucessCallBack receives it on the main
     * thread because it subscribes with ThreadMode.MAIN. The handler is kept in a field so
     * onDestroy can unregister the same instance.
     */
    private void registerSmsHandler() {
        smsEventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                EventBus.getDefault().post(new UserSession.DataPayload(event, result, data));
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    /**
     * Builds a non-cancelable, indeterminate dialog. While one already exists, later calls keep it
     * and ignore their message.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(message);
            builder.cancelable(false);
            builder.progress(true, 0);
            progressDialog = builder.show();
        }
    }

    @Override
    public void showSubmitting() {
        showProgress("提交中...");
    }

    /**
     * Returns the SMS part of the form to its starting state: the code is cleared, the phone field
     * is unlocked, and the get-code button gets back its label, clickability and theme color.
     */
    @Override
    public void resetForm() {
        registerSmsCode.setText("");
        registPhone.setEnabled(true);
        registGetSms.setText("获取");
        registGetSms.setClickable(true);
        registGetSms.setTextColor(getResources().getColor(R.color.theme_color));
    }

    @OnClick({R.id.regist_get_sms, R.id.btn_regist2, R.id.tv_protocol_html, R.id.privacy_text, R.id.btn_login})
    public void onClick(View view) {
        switch (view.getId()) {
            // The phone number is validated before a code is requested. On success the phone field
            // is locked and the button greyed, so the number cannot change while the code is
            // pending. The countdown starts only when the SDK confirms (code 13), and a failed
            // request (code 44) unlocks the field again.
            case R.id.regist_get_sms:
                phone = registPhone.getText().toString();
                if (DeviceUtils.isMobileNumber(phone)) {
                    registPhone.setEnabled(false);
                    SMSSDK.getVerificationCode("+86", phone);
                    registGetSms.setTextColor(getResources().getColor(R.color.text_color_999));
                } else {
                    EventBus.getDefault().post(new UserSession.PageBean(6, "手机号码格式错误"));
                }
                break;
            case R.id.btn_regist2:
                phone = registPhone.getText().toString();
                String verificationCode = registerSmsCode.getText().toString();
                // Password checks come first. A blank code is rejected even after smart
                // verification, but that case has already filled the code field with text, so it
                // passes.
                if (checkInput()) {
                    if (StringUtils.isBlank(verificationCode)) {
                        EventBus.getDefault().post(new UserSession.PageBean(16, "请输入验证码"));
                    } else {
                        // When the SDK has already verified the number, registration starts at
                        // once. This break leaves the switch, so the code is not submitted.
                        if (smsVerified) {
                            registerPresenter.register(buildRegisterParams(),ReaderApplication.memberCenterUrl);
                            break;
                        }
                        // 校验短信验证码
                        showSubmitting();
                        SMSSDK.submitVerificationCode("+86", phone, verificationCode);
                    }
                }
                break;
            case R.id.btn_login:
                finish();
                break;
            // Opens the user agreement page under the application's base URL in
            // LinkWebViewActivity. Every flag except isScore is passed as a string.
            case R.id.tv_protocol_html: //用户协议
                Intent intent = new Intent(this, LinkWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isScore", false);
                //协议地址
                bundle.putString("URL", application.baseUrl + "other/protocol.html");
                bundle.putString("title","用户服务协议");
                bundle.putString("bottomBar", "false");
                bundle.putString("isHasShare", "false");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Same launch as the agreement page, but for the privacy page. It also sets
            // isVisiTitle and starts the activity through context.
            case R.id.privacy_text:
                Intent privacyIntent = new Intent(context, LinkWebViewActivity.class);
                Bundle privacyBundle = new Bundle();
                privacyBundle.putBoolean("isScore", false);
                privacyBundle.putString("URL", ReaderApplication.getInstance().baseUrl + "other/privacy.html");
                privacyBundle.putString("title","隐私政策");
                privacyBundle.putString("bottomBar", "false");
                privacyBundle.putString("isHasShare", "false");
                privacyBundle.putBoolean("isVisiTitle",true);
                privacyIntent.putExtras(privacyBundle);
                context.startActivity(privacyIntent);
                break;
        }
    }

    @Override
    protected String getTitleText() {
        return "立即注册";
    }

    /**
     * Relies on initExtras having stored the bundle. Both presenters take this activity as their
     * view, so their results arrive in the RegisterView and LoginView2 methods below.
     */
    @Override
    protected void initData() {
        phone = arguments.getString("phone");
        getSharedPreferences("user_info", Context.MODE_PRIVATE);
        registerPresenter = new RegisterPresenter(this);
        loginPresenter = new OtherLoginPresenter(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.newregister2;
    }

    /**
     * This registration is paired with the unregister in onDestroy, and every subscriber method
     * below only runs while it holds.
     */
    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        btn_login.setText(Html.fromHtml("<u>登录</u>"));
    }

    @Override
    protected void initExtras(Bundle extras) {
        arguments = extras;
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    /**
     * The SMS handler is installed once per activity. The timer is built for 60000 ms with 1000 ms
     * ticks before any SMS event can reach case 13.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerSmsHandler();

        countDownTimer = new SmsCountDownTimer(60000, 1000);
    }

    /**
     * Undoes the EventBus registration from initViews and the SMSSDK handler from onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
    }

    /**
     * Maps page codes to feedback. Each case shows its own fixed text and ignores the message
     * carried in the PageBean, and codes not listed do nothing. Codes 13, 14 and 44 also change
     * widgets: 13 starts the countdown, 14 and 44 restore the get-code button color, and 44 also
     * unlocks the phone field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedRegistEvent(UserSession.PageBean pageBean) {
        switch (pageBean.page) {
            case 3: //服务器连接失败
                ToastUtils.show(context, "服务器连接失败");
                break;
            case 4: //网络连接失败
                ToastUtils.show(context, "网络连接失败");
                break;
            case 9:
                ToastUtils.show(context, "注册成功");
                break;
            case 11:
                ToastUtils.show(context, "登录成功");
                break;
            case 12:
                ToastUtils.show(context, "登录失败，请重新登录");
                break;
            case 5:
                ToastUtils.show(context, "必填信息不能为空");
                break;
            case 6:
                ToastUtils.show(context, "手机号码格式错误");
                break;
            case 7:
                ToastUtils.show(context, "密码长度须在6~15位之间");
                break;
            case 8:
                ToastUtils.show(context, "密码不一致");
                break;
            case 15:
                ToastUtils.show(context, "验证码已发送");
                break;
            case 16:
                ToastUtils.show(context, "请输入验证码");
                break;
            case 13: //开始倒计时
                countDownTimer.start();
                break;
            case 14: //校验失败
                registGetSms.setTextColor(getResources().getColor(R.color.theme_color));
                ToastUtils.show(context, "验证码校验失败，请重新获取");
                break;
            case 44: //发送失败
                registGetSms.setTextColor(getResources().getColor(R.color.theme_color));
                registPhone.setEnabled(true);
                ToastUtils.show(context, "获取验证码失败");
                break;
        }
    }

    /**
     * first, second and payload carry the SDK's event, result and data. On success, a get-code
     * event starts the countdown and reads data as a boolean smart-verification flag, and a submit
     * event starts registration. On failure, data is treated as a Throwable: a failed submit posts
     * 14 and closes the dialog, and any other failed event posts 44.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registSucessCallBack(UserSession.DataPayload dataPayload) {
        int event = dataPayload.first;
        int result = dataPayload.second;
        Object data = dataPayload.payload;
        LogUtil.logDebug("NewRegisterActivity2", "~~~" + event + "~~~" + result);
        if (result == SMSSDK.RESULT_COMPLETE) { // 短信操作成功
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { // 获取验证码
                EventBus.getDefault().post(new UserSession.PageBean(13, ""));
                smsVerified = (boolean) data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When verified, the code field is filled with fixed text and made
                        // read-only, so a later register click passes the blank check and
                        // registers without submitting a code.
                        if (smsVerified) {
                            registerSmsCode.setText("已通过智能验证");
                            registerSmsCode.setFocusable(false);
                            registerSmsCode.setKeyListener(null);
                        } else {
                            EventBus.getDefault().post(new UserSession.PageBean(15, "验证码已发送"));
                        }
                    }
                });
            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) { // 提交验证码
                registerPresenter.register(buildRegisterParams(),ReaderApplication.memberCenterUrl);
            }
        } else {
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                ((Throwable) data).printStackTrace();
                EventBus.getDefault().post(new UserSession.PageBean(14, "验证码校验失败，请重新获取"));
                hideLoading();
            } else {
                ((Throwable) data).printStackTrace();
                EventBus.getDefault().post(new UserSession.PageBean(44, "获取验证码失败"));
            }
        }
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    @Override
    public void showErrorMessage(String message) {
        dismissProgress();
        ToastUtils.show(context, message);
    }

    /**
     * The registration task is submitted only when the account carries a member. Both branches
     * show the same message and then finish the screen.
     */
    @Override
    public void onRegisterSuccess(Account account) {
        if (account != null && account.getMember() != null) {
            application.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.REGIST, account.getMember().getUserid());
            ToastUtils.show(context,"注册成功，请登录");
        } else {
            ToastUtils.show(context,"注册成功，请登录");
        }
        finish();
    }

    /**
     * For a normal login, code "1" means success. The account is cached as JSON under a key that
     * includes the site id, announced with code 11 and as a sticky AccountBean so that subscribers
     * registering later still receive it, and result 100 is set before finishing. Any other
     * outcome posts code 12 with the server message, or an empty one when account is null, and
     * also finishes. For an OAuth login the account is cached and announced only when its message
     * is empty, and the screen stays open.
     */
    @Override
    public void onLoginResult(Account account, boolean isOauthLogin) {
        this.account = account;
        ReaderApplication.isThirdPartyLogin = isOauthLogin;
        if (!isOauthLogin) {
            if (account != null && account.getCode().equals("1")) {
                cache.put("login_siteID_" + ReaderApplication.siteId, new Gson().toJson(account));
                EventBus.getDefault().post(new UserSession.PageBean(11, account.getMsg()));
                EventBus.getDefault().postSticky(new UserSession.AccountBean(account));
                setResult(100);
                finish();
            } else {
                EventBus.getDefault().post(new UserSession.PageBean(12, account != null ? account.getMsg() : ""));
                finish();
            }
        } else {
            if (account != null) {
                if ("".equals(account.getMsg())) {
                    cache.put("login_siteID_" + ReaderApplication.siteId, new Gson().toJson(account));
                    EventBus.getDefault().postSticky(new UserSession.AccountBean(account));
                    ToastUtils.show(context, "登录成功");
                }
            }
        }
    }

    /**
     * Locks the get-code button while the user waits. Each tick shows whole seconds by integer
     * division, so 42500 ms remaining displays "42s". onFinish restores the same button state that
     * resetForm sets.
     */
    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            registGetSms.setText("获取");
            registGetSms.setClickable(true);
            registGetSms.setTextColor(getResources().getColor(R.color.theme_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            registGetSms.setClickable(false);
            registGetSms.setText((millisUntilFinished / 1000) + "s");
        }
    }
}
