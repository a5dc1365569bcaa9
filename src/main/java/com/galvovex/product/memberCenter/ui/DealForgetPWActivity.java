/*
 * Resets a forgotten password after an SMS check. sendSmsCode asks SMSSDK for a code, and the SDK
 * callback is reposted on EventBus as ResultPayload and handled on the main thread. That handler
 * starts the countdown or fills in smart verification. submitNewPassword checks the inputs in a
 * fixed order, then either sends the reset at once after smart verification or submits the code,
 * so that the SDK's success callback sends the reset. Every user message goes through IndexBean
 * events to receivedForgetPwdEvent. The SMS handler and timer are created in onCreate, the
 * presenter in initData and the EventBus registration in initViews, and onDestroy undoes both
 * registrations.
 */
package com.galvovex.product.memberCenter.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.membercenter.presenter.ForgetPasswordPresenter;
import com.galvovex.product.membercenter.view.ForgetPasswordView;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.EncryptUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.TypefaceButton;
import com.galvovex.product.widget.TypefaceEditText;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//重置密码界面
public class DealForgetPWActivity extends BaseActivity implements ForgetPasswordView {

    @Bind(R.id.tv_home_title)
    TextView title;
    @Bind(R.id.forgetpw_phone)
    TypefaceEditText forgetpw_phone;

    @Bind(R.id.forgetpw_sms_code)
    TypefaceEditText forgetpw_sms_code;

    @Bind(R.id.forgetpw_get_sms)
    TypefaceButton forgetpwGetSms;

    @Bind(R.id.home_mainview_split)
    View split;

    @Bind(R.id.forgetpw_password)
    TypefaceEditText forgetpwPassword;

    @Bind(R.id.forgetpw_two_password)
    TypefaceEditText forgetpwTwoPassword;

    @Bind(R.id.forgetpwBtn)
    TypefaceButton forgetpwBtn;
    private ForgetPasswordPresenter presenter;
    private String phoneNumber;//用户输入的手机号
    public String newPassword;
    public String confirmPassword;
    private EventHandler smsHandler;
    /**
     * Taken from the get-code callback; when true the submit button skips code submission.
     */
    private boolean smsVerified;
    private ForgetPwTimer countDownTimer;
    private String TAG = "DealForgetPWActivity";

    @OnClick({R.id.forgetpwBtn,R.id.forgetpw_get_sms})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgetpw_get_sms:
                sendSmsCode();
                break;
            case R.id.forgetpwBtn:
                submitNewPassword();//点击提交按钮
                break;
        }
    }

    /**
     * The first failing check posts its IndexBean and stops: phone, code, empty password, length,
     * match. For example a 5-character password posts 7, and "abcdef" against "abcdeg" posts 8.
     * After smart verification the code box holds non-blank placeholder text, so the code check
     * passes.
     */
    private void submitNewPassword() {
        newPassword = forgetpwPassword.getText().toString();
        confirmPassword = forgetpwTwoPassword.getText().toString();
        phoneNumber = forgetpw_phone.getText().toString();
        String code = forgetpw_sms_code.getText().toString();
        if (StringUtils.isBlank(phoneNumber)) {
            EventBus.getDefault().post(new UserSession.IndexBean(13, "手机号码不能为空"));
        } else if (StringUtils.isBlank(code)) {
            EventBus.getDefault().post(new UserSession.IndexBean(14, "验证码不能为空"));
        }else if (newPassword.equals("")) {
            EventBus.getDefault().post(new UserSession.IndexBean(5, "必填信息不能为空"));
        } else if (newPassword.length() < 6 || newPassword.length() > 15) {
            EventBus.getDefault().post(new UserSession.IndexBean(7, "密码长度须在6~15位之间"));
        } else if (!newPassword.equals(confirmPassword)) {
            EventBus.getDefault().post(new UserSession.IndexBean(8, "密码不一致"));
        } else if (smsVerified) {
            presenter.forgetPassword(buildResetParams(), ReaderApplication.serverUrl);//最后提交修改密码
        } else {
            // The code is checked first; the reset goes out when SMSSDK confirms it.
            SMSSDK.submitVerificationCode("+86", phoneNumber, code);
        }
    }

    /**
     * Reads phone and password from the fields again instead of using the stored fields, and
     * encrypts the password with EncryptUtils; the SMS code is not sent.
     */
    private HashMap buildResetParams() {
        HashMap map = new HashMap<>();

        String password = EncryptUtils.encrypt(forgetpwPassword.getText().toString());

        map.put("phone", forgetpw_phone.getText().toString());
        map.put("password", password);
        return map;
    }

    private void sendSmsCode() {
        phoneNumber = forgetpw_phone.getText().toString();
        if (DeviceUtils.isMobileNumber(phoneNumber)) {//检测手机格式是否正确
            // Locks the number for the rest of this screen; nothing here makes the field editable
            // again, not even a get-code failure.
            forgetpw_phone.setFocusable(false);
            forgetpw_phone.setKeyListener(null);
            SMSSDK.getVerificationCode("+86", phoneNumber);
            forgetpwGetSms.setTextColor(getResources().getColor(R.color.text_color_999));//设置字体颜色
        } else {
            showMessage("输入的电话号码不正确");
        }
    }

    private void registerSmsHandler() {
        // Reposts instead of touching views, so the MAIN-mode subscriber handles the result on the
        // UI thread.
        smsHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                EventBus.getDefault().post(
                        new UserSession.ResultPayload(event, result, data));
            }
        };
        SMSSDK.registerEventHandler(smsHandler); //注册短信回调
    }

    public void showMessage(String msg) {
        ToastUtils.show(context, msg);
    }

    @Override
    public void onForgetPasswordResult(boolean success) {
        if (success) { //密码修改成功后，处理操作
            EventBus.getDefault().post(new UserSession.IndexBean(9, "修改密码成功,请登录"));
        } else {
            //密码修改失败后，告诉用户
            EventBus.getDefault().post(new UserSession.IndexBean(10, "修改密码失败"));
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getForgetPWSMSCodeSucessCallBack(UserSession.ResultPayload eventPayload) {
        int event = eventPayload.first;
        int result = eventPayload.second;
        Object data = eventPayload.payload;
        LogUtil.logInfo(TAG, "忘记密码event===" + event + ",result===" + result + ",data===" + data);
        if (result == SMSSDK.RESULT_COMPLETE) {    //回调完成
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                EventBus.getDefault().post(
                        new UserSession.IndexBean(12, ""));
                // For the get-code event the SDK's data is cast to Boolean.
                smsVerified = (Boolean) data;
                LogUtil.logInfo(TAG, "afterEvent: 获取验证码，smart:" + smsVerified);

                // The subscriber already runs on the main thread, so this executes at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (smsVerified) {
                            forgetpw_sms_code.setText("已通过智能验证");
                            forgetpw_sms_code.setFocusable(false);
                            // Removing the key listener keeps the placeholder as the non-blank
                            // code.
                            forgetpw_sms_code.setKeyListener(null);
                        } else {
                            showMessage("验证码已发送");
                        }
                    }

                });

            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                LogUtil.logInfo(TAG, "afterEvent: 提交验证码成功");
                // Reached only after the SDK accepts the submitted code.
                presenter.forgetPassword(buildResetParams(), ReaderApplication.serverUrl);
            }
        } else {//回调失败
            // Both failure branches post index 11, so a rejected code also shows "获取验证码失败".
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                ((Throwable) data).printStackTrace();
                EventBus.getDefault().post(new UserSession.IndexBean(11, "获取验证码失败"));
            }else{
                ((Throwable) data).printStackTrace();
                EventBus.getDefault().post(new UserSession.IndexBean(11, "获取验证码失败"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after super.onCreate, so the handler and timer exist before any button
        // tap.
        registerSmsHandler();//注册短信回调事件
        //设置倒计时器的事件和时间间隔
        countDownTimer = new ForgetPwTimer(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (smsHandler != null)
            SMSSDK.unregisterEventHandler(smsHandler); //销毁短信回调
    }

    /**
     * Same countdown pattern as the get button label; 45300 ms left shows "45s", and onFinish
     * re-enables the button.
     */
    private class ForgetPwTimer extends CountDownTimer {

        public ForgetPwTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            forgetpwGetSms.setText("获取");
            forgetpwGetSms.setClickable(true);
            forgetpwGetSms.setTextColor(getResources().getColor(R.color.theme_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            forgetpwGetSms.setClickable(false);
            forgetpwGetSms.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedForgetPwdEvent(UserSession.IndexBean indexBean) {
        switch (indexBean.index) {
            case 3://服务器连接失败
                ToastUtils.show(context, "服务器连接失败");
                break;
            case 4://网络连接失败
                ToastUtils.show(context, "网络连接失败");
                break;
            case 5://必填信息不能为空
                ToastUtils.show(context, "必填信息不能为空");
                break;
            case 6://手机号码格式错误
                ToastUtils.show(context, "手机号码格式错误");
                break;
            case 7://密码长度有问题
                ToastUtils.show(context, "密码长度须在6~15位之间");
                break;
            case 8://密码不一致
                ToastUtils.show(context, "密码不一致");
                break;
            case 9://修改成功，请登陆
                ToastUtils.show(context, "修改密码成功,请登录");
                break;
            case 10://修改密码失败
                ToastUtils.show(context, "修改密码失败");
                break;
            case 11://获取验证码失败
                // Only recolors the button; the number field stays locked.
                forgetpwGetSms.setTextColor(getResources().getColor(R.color.jhd_theme_blue));//设置字体颜色
                showMessage("获取验证码失败");//提示
                break;
            case 12://获取验证码成功
                // Timer from onCreate, 60000 ms in 1000 ms ticks.
                countDownTimer.start();//执行倒计时
                break;
            case 13://手机号码不能为空
                ToastUtils.show(context, "手机号码不能为空");
                break;
            case 14://验证码不能为空
                ToastUtils.show(context, "验证码不能为空");
                break;
        }
    }


    @Override
    protected void initData() {
        presenter = new ForgetPasswordPresenter(this);
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initExtras(Bundle extras) {
        // The extra is kept only in phoneNumber and is not shown in forgetpw_phone; both
        // sendSmsCode and submitNewPassword overwrite it from the field.
        phoneNumber = extras.getString("phone");
    }

    @Override
    protected String getTitleText() {
        return "重置密码";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forgetpdactivity;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
