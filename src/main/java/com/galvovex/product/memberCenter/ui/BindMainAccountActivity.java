/*
 * Binds a main account by phone number, SMS verification code and password. A click on the
 * get-code button asks SMSSDK to send a code. The bind button either submits the typed code or,
 * when the SDK has already verified the number, logs in directly through LoginPresenter. SMSSDK
 * results and status messages are all posted to EventBus, where two main-thread subscribers update
 * the views and show toasts. The presenter's answer arrives in onLoginResult or showError. The
 * loggingIn flag, set in doLogin and cleared by those two methods, blocks keys and keeps the
 * progress dialog open meanwhile.
 */
package com.galvovex.product.memberCenter.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.membercenter.presenter.LoginPresenter;
import com.galvovex.product.membercenter.view.LoginView;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.EncryptUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.TypefaceButton;
import com.galvovex.product.widget.TypefaceEditText;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  绑定主账号
 */
public class BindMainAccountActivity extends BaseActivity implements LoginView, PlatformActionListener {
    @Bind(R.id.edt_login_phone)
    TypefaceEditText edtLoginPhone; //手机号
    @Bind(R.id.edt_login_password)
    TypefaceEditText edtLoginPassword; //密码
    @Bind(R.id.regist_get_sms)
    Button registGetSms; //获取验证码
    @Bind(R.id.register_sms_code)
    EditText registerSmsCode; //验证码
    @Bind(R.id.btn_bind)
    TypefaceButton btnLogin; //登陆
    /**
     * Holds the last text read from the phone field by either button; doLogin and buildLoginParams
     * reread the field instead.
     */
    private String phone;
    private SmsCountDownTimer smsTimer;
    /**
     * Set from the Boolean payload of a successful get-code event. When true, the bind button
     * skips code submission and goes to doLogin.
     */
    private boolean smsVerified;
    /**
     * Kept so that onDestroy can unregister this same instance from SMSSDK.
     */
    private EventHandler smsEventHandler;
    private LoginPresenter loginPresenter;
    private MaterialDialog loadingDialog;
    /**
     * While true, the back key is swallowed and dismissLoadingDialog leaves the dialog up;
     * showError and onLoginResult clear it.
     */
    private boolean loggingIn = false;
    /**
     * Starts as getAccount() in initPresenter and is replaced, possibly with null, by
     * onLoginResult.
     */
    private Account account = null;
    private SharedPreferences prefs = null;
    private Map<String,String> userinfo=new HashMap<>();
    /**
     * Filled by buildLoginParams and written to prefs only after a successful login.
     */
    private String encryptedPassword = null;

    @Override
    protected String getTitleText() {
        return "绑定账号";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.member_bind;
    }

    @Override
    protected void initExtras(Bundle extras) {

    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void initPresenter() {
        // The presenter receives this activity as its LoginView; doLogin is the only caller of its
        // login method.
        loginPresenter = new LoginPresenter(this);
        loginPresenter.start();
        account = getAccount();
    }

    @Override
    protected void initData() {
        // This registration pairs with the unregister call in onDestroy. Both subscriber methods
        // depend on it.
        EventBus.getDefault().register(this);
        // buildLoginParams reads this same file, and onLoginResult writes the password into it.
        prefs = getSharedPreferences("user_info", MODE_PRIVATE);
        prefs.getString("username", "");
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Every SMSSDK result reaches registSucessCallBack through this handler.
        registerSmsHandler();
        // 60 * 1000 = 60000 ms in total with a tick every 1000 ms, so the button counts down for
        // about a minute.
        smsTimer = new SmsCountDownTimer(60 * 1000, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 together with result code 100 closes this screen; any other result
        // is ignored.
        if (requestCode == 100 && resultCode == 100) {
            finish();
        }
    }

    @OnClick({R.id.btn_bind, R.id.forgetpw_password, R.id.regist_get_sms})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgetpw_password: //忘记密码
                startActivity(new Intent(context, DealForgetPWActivity.class));
                break;
            case R.id.btn_bind:
                phone = edtLoginPhone.getText().toString();
                String verifyCode = registerSmsCode.getText().toString();
                String password = edtLoginPassword.getText().toString();
                // The checks run in order: phone, then code, then password, and the password is
                // checked only when not yet verified. The first failure posts its status code and
                // stops.
                if (!StringUtils.isBlank(phone) ) {
                    if (!StringUtils.isBlank(verifyCode) ) {
                        // When the number is already verified there is no submission, and doLogin
                        // checks the password itself.
                        if (smsVerified) {
                            doLogin();
                        }else{
                            if (!StringUtils.isBlank(password) ){
                                // The result arrives later in registSucessCallBack, which calls
                                // doLogin on success or posts 18 on failure.
                                SMSSDK.submitVerificationCode("+86", phone, verifyCode);
                            }else {
                                EventBus.getDefault().post(new UserSession(10, "请输入密码"));
                            }
                        }
                    } else {
                        EventBus.getDefault().post(new UserSession(20, "请输入验证码"));
                    }
                } else {
                    EventBus.getDefault().post(new UserSession(8, "请输入您的手机号"));
                }

                break;
            case R.id.regist_get_sms:
                phone = edtLoginPhone.getText().toString();
                // A code is requested only for a number DeviceUtils accepts. The phone field stays
                // locked until a code-44 failure, and the greyed button colour returns on code 44,
                // code 18 or the end of the timer.
                if (DeviceUtils.isMobileNumber(phone)) {
                    edtLoginPhone.setEnabled(false);
                    SMSSDK.getVerificationCode("+86", phone);
                    registGetSms.setTextColor(getResources().getColor(R.color.text_color_999));
                } else{
                    EventBus.getDefault().post(new UserSession(9, "手机号码格式错误"));
                }
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
        // Only the user-info action posts events: code 5, then code 2 with a display name, so a
        // QZone platform shows as "QQ".
        if (i == Platform.ACTION_USER_INFOR) {
            EventBus.getDefault().post(new UserSession(5,  getResources().getString(R.string.auth_complete)));

            String platformName = platform.getName();
            // Names of other platforms are passed through unchanged.
            if (QZone.NAME.equals(platform.getName())) {  //QQ登录特殊处理
                platformName = "QQ";
            } else if (SinaWeibo.NAME.equals(platform.getName())) {
                platformName = "新浪微博";
            } else if (Wechat.NAME.equals(platform.getName())) {
                platformName = "微信";
            }
            EventBus.getDefault().post(new UserSession(2, getResources().getString(R.string.logining, platformName)));
        }
        LogUtil.logInfo("NewLoginActivity", "res===" + res);
        LogUtil.logInfo("NewLoginActivity", "User Name===" + platform.getDb().getUserName());
        LogUtil.logInfo("NewLoginActivity", "User ID===" + platform.getDb().getUserId());
        if(platform.toString().contains("SinaWeibo"))
        {
        }
        else if(platform.toString().contains("QZone"))
        {
        }
        else if(platform.toString().contains("Wechat"))
        {
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // A stack trace is printed for every action, but an event is posted only for the user-info
        // action.
        if (i == Platform.ACTION_USER_INFOR) {
            EventBus.getDefault().post(new UserSession(4, getResources().getString(R.string.auth_error)));
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            // Code 3 makes registLoginToast show a toast, dismiss the dialog and close this
            // screen.
            EventBus.getDefault().post(new UserSession(3,getResources().getString(R.string.auth_cancel)));
        }
    }

    /**
     * MAIN mode delivers on the UI thread whatever thread posted, so SDK and platform callbacks
     * can safely reach the views through here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registLoginToast(UserSession msg) {
        // Switches on the numeric code carried in userId. The userName text is shown only for
        // codes 2 and 13; the other cases use fixed strings, and codes without a case do nothing.
        switch (msg.userId) {
            case 2: //授权完成，正在登录
                ToastUtils.show(context, msg.userName);
                break;
            case 4:  //授权失败
                showToast(getResources().getString(R.string.auth_error));
                break;
            case 7:  //网络连接失败
                ToastUtils.show(context, "网络连接失败");
                break;
            case 6: //服务器连接失败
                ToastUtils.show(context, "服务器连接失败");
                break;
            case 3: //授权取消
                showToast(getResources().getString(R.string.auth_cancel));
                dismissLoadingDialog();
                finish();
                break;
            case 14:
            case 15:
                break;
            case 44: //获取验证码失败
                registGetSms.setTextColor(getResources().getColor(R.color.theme_color));
                // Code 44 is the only one that unlocks the phone field that was locked when the
                // code was requested.
                edtLoginPhone.setEnabled(true);
                ToastUtils.show(context, "获取验证码失败");
                break;
            case 18: //验证码校验失败
                // Code 18 restores the button colour but leaves the phone field locked.
                registGetSms.setTextColor(getResources().getColor(R.color.theme_color));
                ToastUtils.show(context, "验证码校验失败，请重新获取");
                break;
            case 19: //验证码已发送
                ToastUtils.show(context, "验证码已发送");
                break;
            case 20: //验证码为空
                ToastUtils.show(context, "请输入验证码");
                break;
            case 11:
                ToastUtils.show(context, "请勾选用户服务协议，再登录");
                break;
            case 12: //登录成功
                // Reads the account field, which is set by initPresenter or replaced by
                // onLoginResult.
                EventBus.getDefault().postSticky(new UserSession.AccountBean(account));
                ToastUtils.show(context, account.getMsg());
                dismissLoadingDialog();
                finish();
                break;
            case 9: //手机号码格式错误
                ToastUtils.show(context, "手机号码格式错误");
                break;
            case 10:
                ToastUtils.show(context, "请输入密码");
                break;
            case 8:
                ToastUtils.show(context, "请输入您的手机号");
                break;
            case 13: //登陆失败
                ToastUtils.show(context, msg.userName);
                break;
            case 17: //开始倒计时
                smsTimer.start();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registSucessCallBack(UserSession.DataPayload msg) {
        int event = msg.first;
        int result = msg.second;
        Object data = msg.payload;
        LogUtil.logDebug("NewLoginActivity", "~~~" + event + "~~~" + result);
        // Handles four outcomes: get-code success, submit-code success, submit-code failure and
        // any other failure.
        if (result == SMSSDK.RESULT_COMPLETE) {
            //回调完成
            //获取验证码成功
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                EventBus.getDefault().post(new UserSession(17, ""));
                // The payload of a get-code success is read as a Boolean. True fills and locks the
                // code field; false only posts the "sent" toast.
                smsVerified = (Boolean) data;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (smsVerified) {
                            registerSmsCode.setText("已通过智能验证");
                            registerSmsCode.setFocusable(false);
                            registerSmsCode.setKeyListener(null);
                        } else {
                            EventBus.getDefault().post(new UserSession(19, "验证码已发送"));
                        }
                    }
                });
            }
            //提交验证码成功
            else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                // The code was accepted, so login proceeds; doLogin checks the fields again.
                doLogin();
            }
        } else {
            // On failure the payload is treated as a Throwable.
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                ((Throwable) data).printStackTrace();
                EventBus.getDefault().post(new UserSession(18, "验证码校验失败，请重新获取"));
                // hideLoading dismisses the dialog directly, whatever the state of loggingIn.
                hideLoading();
            } else {
                ((Throwable) data).printStackTrace();
                EventBus.getDefault().post(new UserSession(44, "获取验证码失败"));
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Unlike dismissLoadingDialog, this ignores both loggingIn and whether the dialog is
        // showing.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void showError(String message) {
        // The flags are cleared before dismissing, because dismissLoadingDialog would keep the
        // dialog open while loggingIn is still true.
        ReaderApplication.isLogin = false;
        loggingIn = false;
        ReaderApplication.isLoginActive = false;
        dismissLoadingDialog();

        ToastUtils.show(context, message);
    }

    private void dismissLoadingDialog() {
        // During a login started by doLogin, loggingIn is true, so a code-3 or code-12 event
        // leaves the dialog on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            //登录过程中不关闭对话框
            if (!loggingIn) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onLoginResult(Account account, boolean isLoginOthers) {
        this.account = account;
        ReaderApplication.isThirdPartyLogin = isLoginOthers;
        // Code "1" is the success marker. A null account or any other code takes the failure
        // branch, which posts 13 with the server message or a fixed fallback.
        if (account != null && account.getCode().equals("1")) {
            ReaderApplication.isLogin = true;
            // The cache key includes the site ID; for example, siteId 3 gives "login_siteID_3".
            CacheUtils.put("login_siteID_" + ReaderApplication.siteId, new Gson().toJson(account));
            EventBus.getDefault().postSticky(new UserSession.AccountBean(account));
            // encryptedPassword comes from the buildLoginParams call made for this same login.
            prefs.edit().putString("password", encryptedPassword).apply();

            // Result 100 with the launching intent lets a caller close itself, the way
            // onActivityResult does here.
            setResult(100, getIntent());

        } else {
            EventBus.getDefault().post(new UserSession(13, account != null ? account.getMsg() : "登录失败,请稍后重试"));
        }
        // The flag is cleared and the screen is closed after both success and failure.
        loggingIn = false;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super swallows every key, back included, while a login
        // is in progress.
        if (loggingIn) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void doLogin() {
        // The checks are repeated so that the SMS-callback path is validated too: empty phone,
        // phone format, empty code, empty password.
        if (edtLoginPhone.getText().toString().equals("")) {
            EventBus.getDefault().post(new UserSession(8, "请输入您的手机号"));
        } else if (!DeviceUtils.isMobileNumber(edtLoginPhone.getText().toString())) {
            EventBus.getDefault().post(new UserSession(9, "手机号码格式错误"));
        } else if (registerSmsCode.getText().toString().equals("")) {
            EventBus.getDefault().post(new UserSession(20, "请输入验证码"));
        } else if (edtLoginPassword.getText().toString().equals("")) {
            // Posts 10 with empty text; the handler shows its own fixed text for code 10.
            EventBus.getDefault().post(new UserSession(10, ""));
        } else {
            // The flag is set before the request so that keys and dismissLoadingDialog stay
            // blocked until onLoginResult or showError clears it.
            loggingIn = true;
            showLoadingDialog("登录中");
            loginPresenter.login(buildLoginParams(),ReaderApplication.loginMode);
        }
    }

    private HashMap<String, String> buildLoginParams() {
        // This has a side effect: it stores the encrypted password for onLoginResult to save.
        encryptedPassword = EncryptUtils.encrypt(edtLoginPassword.getText().toString());
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", StringUtils.stripPhone(edtLoginPhone.getText().toString()));
        map.put("password", encryptedPassword);
        map.put("devid", application.deviceId);
        // Values missing from prefs are sent as empty strings, and the site ID is sent as text.
        map.put("uid", prefs.getString("uid", ""));
        map.put("head", prefs.getString("head", ""));
        map.put("username", prefs.getString("username", ""));
        map.put("siteid", ReaderApplication.siteId + "");
        return map;
    }

    private void registerSmsHandler() {
        smsEventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // 将回调结果转发到 EventBus 处理
                EventBus.getDefault().post(new UserSession.DataPayload(event, result, data));
            }
        };
        // 注册一个事件回调，用于处理发送验证码操作的结果
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    /**
     * Drives the get-code button text while the resend wait lasts.
     */
    private class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once the wait ends, the button becomes clickable again and its label and colour are
            // restored.
            registGetSms.setText("获取");
            registGetSms.setClickable(true);
            registGetSms.setTextColor(getResources().getColor(R.color.theme_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            registGetSms.setClickable(false);
            // Integer division truncates; for example, 59400 ms shows "59s".
            registGetSms.setText(millisUntilFinished / 1000 + "s");
        }
    }

    private void showLoadingDialog(String text) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(text);
        // The dialog cannot be cancelled by the user, so only a dismiss call closes it.
        builder.cancelable(false);
        builder.progress(true, 0);
        loadingDialog = builder.show();
    }

    private void showToast(String t) {
        ToastUtils.show(context, t);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both registrations are removed so that no EventBus or SMSSDK callback reaches a
        // destroyed activity.
        EventBus.getDefault().unregister(this);

        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
    }

}
