/*
 * Lets a logged-in member change the phone number bound to the account after an SMS check. The two
 * buttons call SMSSDK, and the SDK's callbacks are reposted on EventBus as EventPayload objects.
 * These are handled on the main thread, where they start the 60-second countdown, fill in smart
 * verification, or call submitBinding. submitBinding reports blank input as SiteBean events back
 * to this activity, or hands the uid and new number to BindPhonePresenter, whose answer arrives in
 * onBindPhoneResult. The presenter, SMS handler and timer come from initData and the EventBus
 * registration from initViews, and onDestroy drops both registrations.
 */
package com.galvovex.product.memberCenter.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.membercenter.presenter.BindPhonePresenter;
import com.galvovex.product.membercenter.view.BindPhoneView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.ToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//新绑定phone界面
public class BindPhoneActivity extends BaseActivity implements BindPhoneView {

    @Bind(R.id.bind_phone)
    EditText bindPhone;
    @Bind(R.id.bind_get_sms)
    Button getSms;
    @Bind(R.id.bind_sms_code)
    EditText bindSmsCode;
    @Bind(R.id.bind_ok)
    Button bindOk;

    /**
     * Taken from the get-code callback data; when true the confirm button skips code submission
     * and goes straight to submitBinding.
     */
    private boolean smsVerified;
    private BindPhoneTimer countDownTimer;
    private String phoneNumber;//用户输入的手机号
    /**
     * Read by the failure branch of the SMS callback to choose between a "code wrong" toast and
     * the get-code failure event.
     */
    public int smsStep = 0;//短信的步骤，等于1 获取验证码，等于 2 提交验证码
    private EventHandler smsEventHandler;
    private BindPhonePresenter presenter;

    /**
     * Drives the get-code button label; with integer division a tick at 45300 ms left shows "45s",
     * and the button stays unclickable until onFinish.
     */
    private class BindPhoneTimer extends CountDownTimer {

        public BindPhoneTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores label, clickability and theme color so a new code can be requested.
            getSms.setText("获取");
            getSms.setClickable(true);
            getSms.setTextColor(getResources().getColor(R.color.theme_color));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            getSms.setClickable(false);
            getSms.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @OnClick({R.id.bind_get_sms, R.id.bind_ok})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_get_sms:
                // Captured here, but the confirm tap reads the field again, so the code is
                // submitted for whatever the field holds then.
                phoneNumber = bindPhone.getText().toString();
                if (DeviceUtils.isMobileNumber(phoneNumber)) {//检测手机格式是否正确
                    // Locks the number while a code is pending; only SiteBean 11 (get-code
                    // failure) unlocks it.
                    bindPhone.setEnabled(false);
                    smsStep = 1;
                    // The outcome arrives asynchronously through smsEventHandler, not from this
                    // call.
                    SMSSDK.getVerificationCode("+86", phoneNumber);
                    getSms.setTextColor(getResources().getColor(R.color.text_color_999));//设置字体颜色
                } else {
                    ToastUtils.show(context, "手机号码格式错误");
                }
                break;
            case R.id.bind_ok://修改手机号点击确定，此时应该提交验证码
                smsStep = 2;
                phoneNumber = bindPhone.getText().toString();
                String code = bindSmsCode.getText().toString();
                // After smart verification the code box holds the placeholder text, which is
                // non-blank, so submitBinding's blank check passes without a typed code.
                if (smsVerified) {//智能验证已通过，验证码框里是提示文字
                    submitBinding();
                } else {
                    // On success the SDK callback calls submitBinding; a rejected code ends in the
                    // "验证码错误" toast.
                    SMSSDK.submitVerificationCode("+86", phoneNumber, code);
                }
                break;
        }
    }


    /**
     * Checks the phone before the code, so if both are blank only the phone message appears;
     * messages go through EventBus to receivedBindPhoneEvent.
     */
    private void submitBinding() {            //提交绑定的信息
        phoneNumber = bindPhone.getText().toString();
        String code = bindSmsCode.getText().toString();
        if (StringUtils.isBlank(phoneNumber)) {
            EventBus.getDefault().post(new UserSession.SiteBean(13, "手机号码不能为空"));
        } else if (StringUtils.isBlank(code)) {
            EventBus.getDefault().post(new UserSession.SiteBean(14, "验证码不能为空"));
        } else {
            presenter.bindPhone(buildBindParams(), ReaderApplication.serverUrl);
        }
    }

    /**
     * Sends only the new number and the member uid; the SMS code itself is not part of the
     * request.
     */
    private HashMap buildBindParams() {
        HashMap map = new HashMap<>();
        String newPhone = bindPhone.getText().toString();
        map.put("newPhone", newPhone);
        map.put("uid", getAccount().getMember().getUid());
        return map;
    }

    private void registerSmsHandler() {
        // No views are touched here; the event is reposted so the MAIN-mode subscriber handles it
        // on the UI thread.
        smsEventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                EventBus.getDefault().post(
                        new UserSession.EventPayload(event, result, data));
            }
        };
        SMSSDK.registerEventHandler(smsEventHandler); //注册短信回调
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getbindPhoneSMSCodeSucessCallBack(UserSession.EventPayload eventPayload) {
        int event = eventPayload.first;
        int result = eventPayload.second;
        Object data = eventPayload.payload;
        if (result == SMSSDK.RESULT_COMPLETE) {    //回调完成
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功
                EventBus.getDefault().post(
                        new UserSession.SiteBean(12, ""));
                // For the get-code event the SDK's data is cast to Boolean.
                smsVerified = (Boolean) data;
                // The subscriber already runs on the main thread, so runOnUiThread executes this
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (smsVerified) {
                            bindSmsCode.setText("已通过智能验证");
                            bindSmsCode.setFocusable(false);
                            // Removing the key listener keeps the placeholder in place as the
                            // non-blank code.
                            bindSmsCode.setKeyListener(null);
                        } else {
                            showMessage("验证码已发送");
                        }
                    }

                });

            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                submitBinding();
            }
        } else {//回调失败
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                ((Throwable) data).printStackTrace();
                // The confirm tap sets smsStep to 2, so a rejected code after it shows the
                // code-error toast instead of event 11.
                if (smsStep == 1) {
                    EventBus.getDefault().post(new UserSession.SiteBean(11, "获取验证码失败"));
                } else {
                    ToastUtils.show(context, "验证码错误");
                }
            }else{
                ((Throwable) data).printStackTrace();
                // Any other failure, such as a failed get-code, becomes event 11, which re-enables
                // the number field.
                EventBus.getDefault().post(new UserSession.SiteBean(11, "获取验证码失败"));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the SMS handler stops the SDK from posting for a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (smsEventHandler != null)
            SMSSDK.unregisterEventHandler(smsEventHandler); //销毁短信回调
    }

    public void showMessage(String msg) {
        ToastUtils.show(context, msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedBindPhoneEvent(UserSession.SiteBean siteBean) {
        switch (siteBean.siteId) {
            case 11://获取验证码失败
                getSms.setTextColor(getResources().getColor(R.color.theme_color));//设置字体颜色
                bindPhone.setEnabled(true);
                showMessage("获取验证码失败");//提示
                break;
            case 12://获取验证码成功
                // Timer built in initData as 60000 ms with 1000 ms ticks.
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
    protected int getLayoutId() {
        return R.layout.setting_phone_update;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "修改绑定手机号";
    }


    @Override
    protected void initData() {
        presenter = new BindPhonePresenter(this);
        registerSmsHandler();//注册短信回调事件
        //设置倒计时器的事件和时间间隔
        countDownTimer = new BindPhoneTimer(60000, 1000);
    }

    @Override
    protected void initExtras(Bundle extras) {

    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
    }


    @Override
    public void onBindPhoneResult(boolean success, String msg) {
        if (success) {
            if (!StringUtils.isBlank(msg)) {
                Account account = JsonUtil.fromJson(msg, Account.class);
                if (account.getCode().equals("1")) {
                    ToastUtils.show(context, "修改手机号成功");
                    Account acc = getAccount();
                    if (acc != null) {
                        // Writes the new number into the cached account under the per-site login
                        // key, so readers of that cache see it, then posts LoadTag.
                        acc.getMember().setPhone(account.getValue().getPhone());
                        cache.put("login_siteID_" + ReaderApplication.siteId, new Gson().toJson(acc));
                        EventBus.getDefault().post(new UserSession.LoadTag());
                    }
                    // The IndexBean goes to other subscribers; this activity does not subscribe to
                    // IndexBean.
                    EventBus.getDefault().post(new UserSession.IndexBean(9, "修改手机号成功,请登录"));
                    finish();
                } else {
                    ToastUtils.show(context, "修改手机号失败");
                }
            }
        } else {
            ToastUtils.show(context, msg);
        }
    }
}
