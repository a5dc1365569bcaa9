/*
 * Runs a phone-and-password login and a third-party login through ShareSDK platforms, and both
 * paths end in calls on OtherLoginPresenter. That presenter is given this activity as its
 * LoginView2, whose callbacks showError and onLoginResult handle the outcome. Validation failures
 * and platform progress are posted as UserSession events on EventBus. registLoginToast, running on
 * the main thread, turns them into toasts and closes the dialog. isLogining keeps the loading
 * dialog open and the keys blocked during a phone login. The isAuthorize flags block repeated
 * platform taps, and the password, nickname and userPhoto fields carry request values into
 * onLoginResult.
 */
package com.galvovex.product.memberCenter.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galvovex.product.cache.manager.CacheManagerHolder;
import com.galvovex.product.core.AppConfig;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.api.UserSession;
import com.galvovex.product.membercenter.presenter.OtherLoginPresenter;
import com.galvovex.product.membercenter.view.LoginView2;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.EncryptUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.TypefaceButton;
import com.galvovex.product.widget.TypefaceEditText;
import com.galvovex.product.widget.TypefaceTextView;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新登录页（手机号+密码）
 */
public class NewLoginActivity extends BaseActivity implements LoginView2, PlatformActionListener {
    @Bind(R.id.edt_login_phone)
    TypefaceEditText edtLoginPhone;
    @Bind(R.id.edt_login_password)
    TypefaceEditText edtLoginPassword;
    @Bind(R.id.newlogin_forget_password)
    View newloginForgetPassword;
    @Bind(R.id.img_checkbox)
    ImageView imgCheckbox;
    @Bind(R.id.tv_login_userprotocol_text)
    TextView tvLoginUserprotocolText;
    @Bind(R.id.tv_protocol_html)
    TextView tvProtocolHtml;
    @Bind(R.id.privacy_text)
    TextView tvPrivacyPolicy;
    @Bind(R.id.btn_regist2)
    TextView btnRegist;
    @Bind(R.id.btn_login)
    TypefaceButton btnLogin;
    @Bind(R.id.thirdlogin_info)
    LinearLayout thirdLogin_info;
    @Bind(R.id.ll_thirdlogin)
    LinearLayout thirdLoginLayout;
    @Bind(R.id.ll_newlogin_qq)
    LinearLayout llNewloginQq;
    @Bind(R.id.ll_newlogin_wx)
    LinearLayout llNewloginWx;
    @Bind(R.id.ll_newlogin_wb)
    LinearLayout llNewloginWb;
    @Bind(R.id.home_mainview_split)
    View split;
    @Bind(R.id.tv_home_title)
    TextView title;

    /**
     * Starts true, so login is allowed without touching the checkbox. onClick flips it and swaps
     * the checkbox image. Only doLogin refuses to continue while it is false.
     */
    private boolean protocolAccepted = true;
    // loading
    private MaterialDialog loadingDialog;
    /**
     * onComplete sets this from the platform's toString. handleThirdLoginResult then reads it to
     * choose the provider and the profile map keys.
     */
    private String thirdPartyName = "";
    /**
     * Created and started in initPresenter. doLogin calls its login method and
     * handleThirdLoginResult calls loginOthers.
     */
    private OtherLoginPresenter loginPresenter;
    /**
     * True from doLogin until showError or onLoginResult runs. While it is set,
     * dismissLoadingDialog does nothing and onKeyDown rejects every key, back included.
     */
    private boolean isLogining = false;
    /**
     * authorizePlatform sets these three flags; a cancelled or failed authorization or a refused
     * login clears them. While a flag is true, tapping that platform's button only shows a toast.
     */
    private boolean isAuthorizeQQ = false;
    private boolean isAuthorizeSina = false;
    private boolean isAuthorizeWechat = false;
    /**
     * Holds the last result passed to onLoginResult. Case 12 of registLoginToast posts it again as
     * a sticky AccountBean.
     */
    private Account account = null;
    private EventHandler smsEventHandler;
    private SharedPreferences userPrefs = null;
    /**
     * handleThirdLoginResult resets and refills userPhoto, nickname and provider. onLoginResult
     * writes nickname and userPhoto to userPrefs when it opens BindMainAccountActivity.
     */
    private String userPhoto;
    private String nickname;
    private String provider;
    /**
     * Holds the encrypted form of the typed password, set by buildLoginParams. onLoginResult
     * writes it to userPrefs only on the success branch that does not open
     * BindMainAccountActivity.
     */
    private String password = null;

    @Override
    protected int getLayoutId() {
        return R.layout.newlogin;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void initPresenter() {
        loginPresenter = new OtherLoginPresenter(this);
        loginPresenter.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        // 注册登录监听
        EventBus.getDefault().register(this);
        // userPrefs is null until this runs, and onLoginResult writes to it.
        userPrefs = getSharedPreferences("user_info", MODE_PRIVATE);
        // Html.fromHtml wraps the label text in an underline span.
        btnRegist.setText(Html.fromHtml("<u>注册</u>"));

        // Third-party buttons appear only when the application and its appConfig exist and
        // thirdLoginTypes has at least one entry. In every other case the whole thirdlogin_info
        // block is hidden.
        if (application != null) {
            AppConfig appConfig = application.appConfig;
            if (appConfig != null && appConfig.thirdLoginTypes != null && appConfig.thirdLoginTypes.length > 0) {
                addThirdLoginButtons(appConfig.thirdLoginTypes);
            } else {
                // 没有第三方登录方式
                thirdLogin_info.setVisibility(View.GONE);
            }
        } else {
            thirdLogin_info.setVisibility(View.GONE);
        }
    }

    @Override
    protected void restoreState(Bundle bundle) {
        // A thirdMode value equal to one of the three flag names restarts that platform's
        // authorization, and any other value does nothing. This path does not show the loading
        // dialog.
        String data = bundle.getString("thirdMode");
        if (!StringUtils.isBlank(data)) {
            switch (data) {
                case "isAuthorizeQQ" :
                    authorizePlatform(new QZone(), data);
                    break;
                case "isAuthorizeSina" :
                    authorizePlatform(new SinaWeibo(), data);
                    break;
                case "isAuthorizeWechat" :
                    authorizePlatform(new Wechat(), data);
                    break;
            }
        }
    }

    /**
     * Builds one vertical column per non-blank entry of types and appends it to thirdLoginLayout
     * in array order. For example, {"Wechat", "", "QQ"} gives two columns with Wechat first,
     * because the blank entry is skipped.
     */
    private void addThirdLoginButtons(String[] types) {
        for (int i = 0, size = types.length; i < size; i++) {
            String type = types[i];
            if (StringUtils.isBlank(type)) {
                continue;
            }
            // 第三方登录按钮布局
            LinearLayout thirdLoginButtonLayout = new LinearLayout(context);
            // A MATCH_PARENT width with weight 1 gives each column an equal share of
            // thirdLoginLayout when it lays out horizontally.
            thirdLoginButtonLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            thirdLoginButtonLayout.setOrientation(LinearLayout.VERTICAL);
            thirdLoginButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // 第三方登录按钮图标
            ImageView thirdLoginIcon = new ImageView(context);
            LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
            // dip2px converts the 10dp gap under the icon into pixels for this device.
            iconLayoutParams.setMargins(0, 0, 0, DeviceUtils.dip2px(context, 10));
            thirdLoginIcon.setLayoutParams(iconLayoutParams);
            // 第三方登录按钮文本
            TextView thirdLoginLabel = new TypefaceTextView(context);
            thirdLoginLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
            thirdLoginLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            thirdLoginLabel.setTextColor(getResources().getColor(R.color.text_color_333));
            //设置第三登陆按钮
            if (types[i].equals("QQ")) {
                thirdLoginIcon.setImageResource(R.drawable.third_login_qq);
                thirdLoginLabel.setText("QQ");
                thirdLoginButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same guard as the fixed QQ row in onClick. A set flag means an
                        // authorization is running, so the tap only shows a toast.
                        if (isAuthorizeQQ) {
                            Toast.makeText(context, "正在登录请稍后", Toast.LENGTH_SHORT).show();
                        } else {
                            showLoadingDialog("授权中...");
                            authorizePlatform(new QZone(), "isAuthorizeQQ");
                        }
                    }
                });
            } else if (types[i].equals("Wechat")) {
                thirdLoginIcon.setImageResource(R.drawable.third_login_wx);
                thirdLoginLabel.setText("微信");
                thirdLoginButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAuthorizeWechat) {
                            Toast.makeText(context, "正在登录请稍后", Toast.LENGTH_SHORT).show();
                        } else {
                            showLoadingDialog("授权中...");
                            authorizePlatform(new Wechat(), "isAuthorizeWechat");
                        }
                    }
                });
            } else if (types[i].equals("Sina")) {
                thirdLoginIcon.setImageResource(R.drawable.third_login_wb);
                thirdLoginLabel.setText("微博");
                thirdLoginButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAuthorizeSina) {
                            Toast.makeText(context, "正在登录请稍后", Toast.LENGTH_SHORT).show();
                        } else {
                            showLoadingDialog("授权中...");
                            authorizePlatform(new SinaWeibo(), "isAuthorizeSina");
                        }
                    }
                });
            }
            // The icon sits above the label because the column is vertical and the children are
            // added in this order.
            thirdLoginButtonLayout.addView(thirdLoginIcon);
            thirdLoginButtonLayout.addView(thirdLoginLabel);
            thirdLoginLayout.addView(thirdLoginButtonLayout);
        }

    }


    @Override
    public void showLoading() {
    }

    @Override
    public void showError(String errorMessage) {
        // Resets every login flag, so the back key and the platform buttons work again. isLogining
        // is cleared before dismissLoadingDialog so that the call can actually close the dialog.
        ReaderApplication.isLoginActive = false;
        isLogining = false;
        ReaderApplication.isThirdPartyLogin = false;
        isAuthorizeQQ = isAuthorizeSina = isAuthorizeWechat = false;
        dismissLoadingDialog();
        ToastUtils.show(context, errorMessage);
    }

    @Override
    public void onLoginResult(Account value, boolean isLoginOthers) {
        account = value;
        ReaderApplication.isThirdPartyLogin = isLoginOthers;
        ReaderApplication.isLoginActive = true;
        // Only code "1" counts as success here. A null value or any other code skips straight to
        // posting the AccountBean.
        if (value != null && value.getCode().equals("1")) {
            // An isOpen() of 1 sends the user to BindMainAccountActivity with request code 100
            // instead of completing the login. In that case isLoginActive goes back to false.
            if (value.getValue().isOpen() == 1) {
                ReaderApplication.isLoginActive = false;
                Intent intent = new Intent(NewLoginActivity.this, BindMainAccountActivity.class);
                // Three separate edit().apply() calls each write one key. nickname and userPhoto
                // still hold what handleThirdLoginResult stored for the last platform login.
                userPrefs.edit().putString("username", nickname).apply();
                userPrefs.edit().putString("head", userPhoto).apply();
                userPrefs.edit().putString("uid", value.getValue().getUid()).apply();
                startActivityForResult(intent, 100);
            } else {
                // The account JSON is cached per site, for example under login_siteID_3 when
                // siteId is 3. This happens before isLogin is set and before subscribers receive
                // the AccountBean.
                CacheUtils.put("login_siteID_" + ReaderApplication.siteId, new Gson().toJson(value));
                ReaderApplication.isLogin = true;
                // loadColumnPermission finishes the activity when its request returns, whether it
                // succeeds or fails.
                loadColumnPermission(value.getValue().getUid());
                EventBus.getDefault().post(new UserSession.AccountBean(value));

                userPrefs.edit().putString("password", password).apply();
            }
        } else {
            // Failures still post an AccountBean, carrying the non-success account or null.
            EventBus.getDefault().post(new UserSession.AccountBean(value));
        }
        // Cleared only after both branches. A dismissLoadingDialog call made before this point,
        // while waiting for the result, left the dialog open. The platform buttons take a tap
        // again, as after showError.
        isLogining = false;
        isAuthorizeQQ = isAuthorizeSina = isAuthorizeWechat = false;
        dismissLoadingDialog();
    }

    @Override
    public void hideLoading() {
    }
    //获取栏目权限并保存到本地
    public void loadColumnPermission(String uid) {
        // uid has to parse as a decimal int. Otherwise Integer.parseInt throws
        // NumberFormatException before any request is made.
        CacheManagerHolder.getInstance().getColumnPermission(Integer.parseInt(uid), new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                String resultCodeKey = "code";
                String idKey = "ColumnId";

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString(resultCodeKey);
                    // Only code "0001" stores ColumnId, under a key built from the site id, and
                    // posts a sticky DeleteTag. Any other code leaves the cache unchanged.
                    if (code.equals("0001")) {
                        String columnID = jsonObject.optString(idKey);
                        CacheManagerHolder.getInstance().cache.put("cache_Permission_Column_Id__" + "siteID_" + ReaderApplication.siteId, columnID);
                        EventBus.getDefault().postSticky(new UserSession.DeleteTag());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every successful response, even when the JSON fails to parse or the code
                // is not "0001". A failed request closes the page too: the login itself succeeded.
                finish();
            }

            @Override
            public void onFail(String errorMsg) {
                LogUtil.logInfo("NewLoginActivity", "NewLoginActivity Column Permission failed");
                // The failure is only logged, and any previously cached column id stays as it was.
                finish();
            }

            @Override
            public void onStart() {

            }
        });
    }

    @OnClick({R.id.newlogin_forget_password, R.id.img_checkbox, R.id.tv_protocol_html, R.id.privacy_text,
            R.id.btn_regist2, R.id.btn_login, R.id.ll_newlogin_qq, R.id.ll_newlogin_wx, R.id.ll_newlogin_wb})
    public void onClick(View v) {
        // Handles the nine ids registered as click targets, whether the call comes through
        // @OnClick or through the listeners set by NewLoginActivity$$ViewBinder.
        switch (v.getId()) {
            case R.id.newlogin_forget_password:
                openForgetPassword();
                break;
            case R.id.img_checkbox:
                if (!protocolAccepted) {
                    protocolAccepted = true;
                    imgCheckbox.setImageResource(R.drawable.checkbox_press);
                } else {
                    protocolAccepted = false;
                    imgCheckbox.setImageResource(R.drawable.checkbox_normal);
                }
                break;
            case R.id.privacy_text:
                Intent privacyIntent = new Intent(context, LinkWebViewActivity.class);
                Bundle privacyBundle = new Bundle();
                privacyBundle.putBoolean("isScore", false);
                // serverUrl is joined to the page path with no separator added, so serverUrl needs
                // to end with one. The privacy page also sets isVisiTitle, which the protocol page
                // below does not set.
                privacyBundle.putString("URL", ReaderApplication.getInstance().serverUrl + "other/privacy.html");
                privacyBundle.putString("title", "隐私政策");
                privacyBundle.putString("bottomBar", "false");
                privacyBundle.putString("isHasShare", "false");
                privacyBundle.putBoolean("isVisiTitle", true);
                privacyIntent.putExtras(privacyBundle);
                context.startActivity(privacyIntent);
                break;

            //用户协议
            case R.id.tv_protocol_html:
                Intent intent = new Intent(NewLoginActivity.this, LinkWebViewActivity.class);
                Bundle urlBundle = new Bundle();
                urlBundle.putBoolean("isScore", false);
                urlBundle.putString("URL", application.serverUrl + "other/protocol.html");
                urlBundle.putString("title", "用户服务协议");
                urlBundle.putString("bottomBar", "false");
                urlBundle.putString("isHasShare", "false");
                intent.putExtras(urlBundle);
                startActivity(intent);
                break;

            case R.id.btn_regist2:
                // 打开注册界面
                openRegister();
                break;

            //登录
            case R.id.btn_login:
                doLogin();//用户登录
                break;
            // QQ登录
            case R.id.ll_newlogin_qq:
                if (isAuthorizeQQ) {
                    Toast.makeText(context, "正在登录请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    showLoadingDialog("授权中...");
                    authorizePlatform(new QZone(), "isAuthorizeQQ");
                }
                break;
            // 微信登录
            case R.id.ll_newlogin_wx:
                if (isAuthorizeWechat) {
                    Toast.makeText(context, "正在登录请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    showLoadingDialog("授权中...");
                    authorizePlatform(new Wechat(), "isAuthorizeWechat");
                }
                break;
            // 微博登录
            case R.id.ll_newlogin_wb:
                if (isAuthorizeSina) {
                    Toast.makeText(context, "正在登录请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    showLoadingDialog("授权中...");
                    authorizePlatform(new SinaWeibo(), "isAuthorizeSina");
                }
                break;
            default:
                break;
        }
    }

    private HashMap<String, String> buildLoginParams() {
        // Encryption happens here, and the result is also kept in the password field for
        // onLoginResult. The phone number goes through stripPhone before it is sent.
        password = EncryptUtils.encrypt(edtLoginPassword.getText().toString());
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", StringUtils.stripPhone(edtLoginPhone.getText().toString()));
        params.put("password", password);
        params.put("devid", application.deviceId);
        return params;
    }

    private void openForgetPassword() {
        Intent intent = new Intent(context, DealForgetPWActivity.class);
        this.startActivity(intent);
    }

    private void doLogin() {
        // Checks run in this order and stop at the first failure: empty phone (code 8), bad format
        // (9), empty password (10), protocol not accepted (11). Each failure posts a UserSession
        // that registLoginToast turns into a toast, and no dialog opens. For example, a valid
        // number with an empty password posts code 10, whose empty message is replaced by fixed
        // text in registLoginToast.
        if (edtLoginPhone.getText().toString().equals("")) {
            EventBus.getDefault().post(new UserSession(8, "请输入您的手机号"));
            return;
        }
        if (!DeviceUtils.isMobileNumber(edtLoginPhone.getText().toString())) {
            EventBus.getDefault().post(new UserSession(9, "手机号码格式错误"));
            return;
        }
        if (edtLoginPassword.getText().toString().equals("")) {
            EventBus.getDefault().post(new UserSession(10, ""));
            return;
        }
        if (!protocolAccepted) {
            EventBus.getDefault().post(new UserSession(11, "请勾选用户服务协议，再登录"));
            return;
        }
        // isLogining is set before the dialog opens. Any dismissLoadingDialog call made before the
        // result arrives then leaves the dialog showing.
        isLogining = true;
        showLoadingDialog("登录中");
        loginPresenter.login(buildLoginParams(), ReaderApplication.loginMode);
    }

    private void openRegister() {
        Intent intent = new Intent(context, NewRegisterActivity2.class);
        this.startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code of both openRegister and the BindMainAccountActivity launch. A
        // child that returns result 100 closes this page as well.
        if (requestCode == 100 && resultCode == 100) {
            finish();
        }
    }

    /**
     * 授权到第三方
     *
     * @param plat
     * @param thirdType 登录类型
     */
    private void authorizePlatform(Platform plat, String thirdType) {

        LogUtil.logInfo("NewLoginActivity", "authorize执行了");
        LogUtil.logInfo("NewLoginActivity", "plat==" + plat.toString() + "-authorize-" + thirdType);
        // Only the flag named by thirdType is set. A null or other string sets no flag, but the
        // request is still sent.
        if (thirdType != null && thirdType.equals("isAuthorizeQQ")) {
            isAuthorizeQQ = true;
        } else if (thirdType != null && thirdType.equals("isAuthorizeSina")) {
            isAuthorizeSina = true;
        } else if (thirdType != null && thirdType.equals("isAuthorizeWechat")) {
            isAuthorizeWechat = true;
        }
        // The outcome arrives at this activity's onComplete, onError or onCancel. showUser(null)
        // asks the platform for the current user's profile, which is reported as
        // ACTION_USER_INFOR.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
        // Only the user-info action posts codes 5 and 2. Code 2 makes registLoginToast show the
        // logging-in message and close the dialog. thirdLoginType is used only as the label inside
        // that message.
        if (i == Platform.ACTION_USER_INFOR) {
            String thirdLoginType = "";
            if (QZone.NAME.equals(platform.getName())) {
                thirdLoginType = "QQ";
            } else if (SinaWeibo.NAME.equals(platform.getName())) {
                thirdLoginType = "新浪微博";
            } else if (Wechat.NAME.equals(platform.getName())) {
                thirdLoginType = "微信";
            } else {
                thirdLoginType = platform.getName();
            }
            // 授权完成
            EventBus.getDefault().post(new UserSession(5, getResources().getString(R.string.auth_complete)));
            //显示正在登录
            EventBus.getDefault().post(new UserSession(2, getResources().getString(R.string.logining, thirdLoginType)));
        }
        LogUtil.logInfo("NewLoginActivity", "res===" + res);
        LogUtil.logInfo("NewLoginActivity", "User Name===" + platform.getDb().getUserName());
        LogUtil.logInfo("NewLoginActivity", "User ID===" + platform.getDb().getUserId());
        // 第三方平台登录
        if (platform.toString().contains("SinaWeibo")) {
            thirdPartyName = "SinaWeibo";
        } else if (platform.toString().contains("QZone")) {
            thirdPartyName = "QZone";
        } else if (platform.toString().contains("Wechat")) {
            thirdPartyName = "Wechat";
        }
        // isLogining is false on this path, so the authorization dialog closes before the server
        // login starts.
        dismissLoadingDialog();
        String userId = platform.getDb().getUserId();
        handleThirdLoginResult(thirdPartyName, res, userId);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        if (i == Platform.ACTION_USER_INFOR) {
            EventBus.getDefault().post(new UserSession(4, getResources().getString(R.string.auth_error)));
        }
        // All three flags are cleared, not just the one for the failed platform, so every platform
        // button accepts a new tap.
        isAuthorizeQQ = isAuthorizeSina = isAuthorizeWechat = false;

        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        if (i == Platform.ACTION_USER_INFOR) {
            //关闭Dialog
            EventBus.getDefault().post(new UserSession(3, getResources().getString(R.string.auth_cancel)));
        }
        isAuthorizeQQ = isAuthorizeSina = isAuthorizeWechat = false;
    }

    /**
     * 将三方平台返回的用户登录信息进行处理，调用服务器登录接口或注册接口
     *
     * @param thirdPartyName
     * @param value
     * @param userId
     */
    private void handleThirdLoginResult(String thirdPartyName, HashMap<String, Object> value, String userId) {
        // Marks the login as active and third-party before any request. provider, nickname and
        // userPhoto are reset first so that values from an earlier platform do not reach
        // onLoginResult.
        ReaderApplication.isLoginActive = true;
        ReaderApplication.isThirdPartyLogin = true;
        String nickName = "";
        userPhoto = "";
        provider = "";
        nickname = "";
        // A null or empty profile map sends nothing to the server. Each platform keeps the
        // nickname and photo under different keys; for SinaWeibo they are name and avatar_large.
        if (value != null && value.size() > 0) {
            if (thirdPartyName.equals("QZone")) {
                provider = "tencent_QQ";
                nickName = MapUtils.getString(value, "nickname");
                userPhoto = MapUtils.getString(value, "figureurl_qq_2");
            } else if (thirdPartyName.equals("SinaWeibo")) {
                provider = "sina_weibo";
                nickName = MapUtils.getString(value, "name");
                userPhoto = MapUtils.getString(value, "avatar_large");
            } else if (thirdPartyName.equals("Wechat")) {
                provider = "tencent_wechat";
                nickName = MapUtils.getString(value, "nickname");
                userPhoto = MapUtils.getString(value, "headimgurl");
            }
            LogUtil.logInfo("NewLoginActivity", "NICKNAME===" + nickName + ",userPhoto===" + userPhoto + ",userId===" + userId);

            nickname = nickName;

            loginPresenter.loginOthers(buildThirdLoginParams(provider, nickName, userPhoto, userId), ReaderApplication.loginMode);
        }
    }

    private void showToast(String text) {
        ToastUtils.show(context, text);
    }

    // 调用服务器登录接口
    private HashMap buildThirdLoginParams(String provider, String nickName, String userPhoto, String userId) {
        // Unlike buildLoginParams, nothing here is encrypted. oid carries the platform's own user
        // id.
        HashMap<String, String> params = new HashMap<>();
        params.put("provider", provider);
        params.put("oid", userId);
        params.put("nickname", nickName);
        params.put("head", userPhoto);
        params.put("devid", application.deviceId);
        return params;
    }

    protected String getLoginButtonText() {
        return "立即登录";
    }


    //EventBus ***************************************************************************************************
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registLoginToast(UserSession us) {
        // us.userId holds a message code here, not a user id. userName carries the text for codes
        // 2, 12 and 13. This runs on the main thread, so events posted from platform callbacks can
        // still update views.
        switch (us.userId) {
            case 8:
                showToast("请输入您的手机号");
                break;
            case 9:
                showToast("手机号码格式错误");
                break;
            case 10:
                showToast("请输入密码");
                break;
            case 11:
                showToast("请勾选用户服务协议，再登录");
                break;
            case 2:
                showToast(us.userName);
                dismissLoadingDialog();
                break;
            case 13:
                ToastUtils.show(context,us.userName);
                dismissLoadingDialog();
                break;
            // Posts the stored account again as a sticky event, shows the message, then closes the
            // page.
            case 12:
                EventBus.getDefault().postSticky(new UserSession.AccountBean(account));
                ToastUtils.show(context,us.userName);
                dismissLoadingDialog();

                finish();
                break;
            case 3:
                showToast(getResources().getString(R.string.auth_cancel));
                dismissLoadingDialog();
                break;
            case 4:
                showToast(getResources().getString(R.string.auth_error));
                dismissLoadingDialog();
                break;
            // Codes 6 and 7 only show a toast, and the loading dialog stays open.
            case 6:
                showToast("服务器连接失败");
                break;
            case 7:
                showToast("网络连接失败");
                break;
            default:
                break;
        }
    }

    private void showLoadingDialog(String content) {
        // Builds a dialog only when none is held, so a second call while one is open keeps the
        // first text. The user cannot cancel it; dismissLoadingDialog or onDestroy closes it.
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(content);
            builder.cancelable(false);
            builder.progress(true, 0);
            loadingDialog = builder.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // While isLogining is true, the dialog stays open and the field keeps it. Otherwise a
            // showing dialog is dismissed and nulled, so the next showLoadingDialog builds a new
            // one.
            if (!isLogining) {
                loadingDialog.dismiss();
                loadingDialog = null;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false during a phone login means this activity does not handle the key, back
        // included.
        if (isLogining) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed here whatever the value of isLogining.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        EventBus.getDefault().unregister(this);
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
        // A sticky ClearTag is posted on every destroy, so subscribers that register later still
        // receive it.
        EventBus.getDefault().postSticky(new UserSession.ClearTag());
        super.onDestroy();
    }
}
