/*
 * Shows the signed-in member's profile and lets the member edit nickname, sex, birthday and
 * avatar, bind or unbind the three sites, and log out. refreshUserInfo is the hub: it reads the
 * account from the application, copies its member fields into working fields, fills the views and
 * requests bind info, and it runs at start and on each LoadTag or AccountBean event. Every edit
 * path updates the working fields and then calls saveUserInfo, which sends them together.
 * Presenter results return through the AccountView methods, which update cached JSON, post sticky
 * AccountBean events and sometimes finish the activity.
 */
package com.galvovex.product.memberCenter.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.activity.AvatarPopupWindow;
import com.galvovex.product.activity.SelectPictureActivity;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.base.BaseAppCompatActivity;
import com.galvovex.product.base.BasePermissionActivity;
import com.galvovex.product.download.ColumnFileCache;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.api.ApiUrls;
import com.galvovex.product.api.UserSession.AccountBean;
import com.galvovex.product.api.UserSession.LoadTag;
import com.galvovex.product.membercenter.presenter.ThirdPartyPresenter;
import com.galvovex.product.membercenter.view.AccountView;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.util.multiplechoicealbun.utils.BitmapLoader;
import com.galvovex.product.view.CircleImageView;
import com.galvovex.product.widget.ShSwitchView;
import com.galvovex.product.widget.TypefaceEditText;
import com.galvovex.product.widget.TypefaceTextView;
import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen: shows and edits nickname, sex, birthday and avatar, third-party account binding
 * and logout. It receives ThirdPartyPresenter results through AccountView.
 */
public class PersonalInfoActivity extends BaseActivity implements AccountView {

    @Bind(R.id.personal_info_head)
    CircleImageView personalInfoHead;
    @Bind(R.id.personal_info_change_head)
    RelativeLayout personalInfoChangeHead;
    @Bind(R.id.et_mobilephone)
    TypefaceEditText personalInfoEtMobilephone;
    @Bind(R.id.personal_info_et_username)
    TypefaceEditText personalInfoEtUserName;
    @Bind(R.id.personal_info_et_email)
    TypefaceEditText personalInfoEtEmail;
    @Bind(R.id.personal_info_et_nickname)
    TypefaceEditText personalInfoEtNickname;
    @Bind(R.id.personal_info_et_sex)
    TypefaceEditText personalSex;
    @Bind(R.id.personal_info_et_birthday)
    TypefaceEditText personalBirthday;
    @Bind(R.id.personal_info_btn_bind_third_account)
    View personal_info_btn_bind_third_account;
    /**
     * One of the three site buttons whose opacity updateBindAlpha sets from the bound flags.
     */
    @Bind(R.id.personal_info_btn_bind_qq)
    View personalInfoBtnBindQQ;
    @Bind(R.id.personal_info_btn_bind_wechat)
    View personalInfoBtnBindWechat;
    @Bind(R.id.personal_info_btn_bind_weibo)
    View personalInfoBtnBindWeibo;
    /**
     * Clicking any of these three images calls authorize for its site directly, the same call the
     * matching switch makes.
     */
    @Bind(R.id.personal_info_btn_bind_qq_img)
    ImageView img_qq;
    @Bind(R.id.personal_info_btn_bind_wechat_img)
    ImageView img_wechat;
    @Bind(R.id.personal_info_btn_bind_weibo_img)
    ImageView img_weibo;
    @Bind(R.id.personal_info_btn_logout)
    Button personalInfoLogout;
    /**
     * Hidden in initViews and tested for visibility in onClick before any save from this view.
     */
    @Bind(R.id.img_right_submit)
    View imgRightSubmit;
    /**
     * The state and change listeners of these switches are set in bindSwitches, which runs only
     * after bind info has been processed for an account that is not a third-party login.
     */
    @Bind(R.id.sina_switch)
    ShSwitchView sinaSwitch;
    @Bind(R.id.wechant_switch)
    ShSwitchView wechatSwitch;
    @Bind(R.id.qq_switch)
    ShSwitchView qqSwitch;
    /**
     * Hidden for third-party logins, both in bindAccountInfo and again in showBindInfo.
     */
    @Bind(R.id.sns_layout)
    LinearLayout snsLayout;
    /**
     * Replaced with a new popup on each change-head click; avatarClickListener dismisses whatever
     * popup is stored here, so it relies on that click having created one.
     */
    private AvatarPopupWindow avatarPopup;
    /**
     * Shared by showLoading, the upload's onStart and hideLoading, so hideLoading dismisses
     * whichever of them created the dialog last.
     */
    private ProgressDialog loadingDialog;
    /**
     * Null until refreshUserInfo finds an application account; showBindInfo falls back to the
     * cached login JSON, and uploadHeadImage replaces it with getAccount().
     */
    private Account account = null;
    private int sexIndex = -1;//-1: 未设置性别
    private MaterialDialog nicknameDialog;
    /**
     * Created in initPresenter; refreshUserInfo checks it for null, while bindSwitches, logout,
     * saveUserInfo and the bind-image clicks call it directly.
     */
    private ThirdPartyPresenter accountPresenter = null;
    /**
     * Working copies of the profile: bindAccountInfo loads them from the member, the nickname, sex
     * and birthday dialogs change them, saveUserInfo sends them, and showProfileResult writes them
     * back into the account. email is validated but not sent.
     */
    private String nickname;
    private String email;
    private String headUrl;
    private String userId;
    private String birthday;
    private String sexValue;


    /**
     * Set to today's date when the birthday picker opens, then overwritten by the chosen date.
     */
    private int birthYear, birthMonth, birthDay;
    //3个是否绑定第三方登录
    private boolean qqBound = false;
    /**
     * Written only in showBindInfo and passed to authorize as the site's current state; until bind
     * info has been read they stay false.
     */
    private boolean wechatBound = false;
    private boolean weiboBound = false;
    /**
     * Distinct request codes let onActivityResult route pick, camera and crop results.
     */
    protected int REQUEST_CAMERA = 1000;
    protected int REQUEST_PICK = 1001;
    protected int REQUEST_CROP = 1002;
    /**
     * Set from the crop screen's "clip_img" extra; inside uploadHeadImage the parameter of the
     * same name hides this field.
     */
    protected String picturePath;
    /**
     * Path that ColumnFileCache.saveBitmap returned for the camera photo; this is the image handed
     * to the crop screen.
     */
    private String savedPicturePath;
    private String photoFileName;
    /**
     * Rebuilt on each processImages call that has entries.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Static, so it is kept across a new instance of this activity in the same process. The
     * REQUEST_CAMERA result reads the photo back from this Uri.
     */
    private static Uri cameraPhotoUri;

    /**
     * No extras are read; everything the screen shows comes from the application account and the
     * cache.
     */
    @Override
    protected void initExtras(Bundle extras) {

    }

    @Override
    protected String getTitleText() {
        return "个人资料";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_personal_info;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-to-go-back is turned off for this screen.
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void initPresenter() {
        // On the main thread, registering can deliver a pending sticky AccountBean at once and run
        // refreshUserInfo before the presenter exists; that run skips the bind info request, and
        // the explicit call below repeats the load with the presenter in place.
        EventBus.getDefault().register(this);
        getSharedPreferences("user_info", MODE_PRIVATE);
        // The presenter must exist before refreshUserInfo, which loads bind info only when
        // accountPresenter is non-null.
        accountPresenter = new ThirdPartyPresenter(this);
        accountPresenter.start();
        refreshUserInfo();
    }

    @Override
    protected void initViews() {
        imgRightSubmit.setVisibility(View.GONE);
        // The watcher applies to the inline nickname field only, not to the edit box inside the
        // nickname dialog.
        personalInfoEtNickname.addTextChangedListener(new NicknameLengthWatcher());
    }

    /**
     * 删除文件
     */
    private void deletePictureFile(String filepath) {
        File file = new File(filepath);
        //文件
        if (file.exists()) {
            file.delete();
            // File.delete removes a directory only when it is empty, so the parent folder goes
            // only when the picture was its last file; a file that does not exist skips both
            // deletes.
            if (file.getParentFile().exists()) {
                file.getParentFile().delete();
            }
        }
    }


    /**
     * 从缓存中读取第三方账号的 oid
     */
    private String getOtherAccountOid(String siteName) {
        // Reads the bind JSON that showBindInfo stores under this key for the current site id;
        // blank or absent content gives null.
        String content = CacheUtils.getAsString("other_accounts_siteID_" + ReaderApplication.siteId);
        if (StringUtils.isBlank(content)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(content);
            // Walks value, then siteName, then oid; getJSONObject throws when a key is missing, so
            // an unbound site falls into the catch and null is returned, which authorize then
            // receives as the oid.
            object = object.getJSONObject("value");
            object = object.getJSONObject(siteName);
            return object.getString("oid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Publishes the given account as a sticky AccountBean, dismisses the loading dialog and closes
     * the screen.
     */
    public void onAccountBindResult(Account account, boolean otherBound) {
        EventBus.getDefault().postSticky(new AccountBean(account));
        hideLoading();
        finish();
    }


    @Override
    public void showProfileResult(String msg) {
        // Takes the account from getAccount and stamps the working nickname, birthday and sex onto
        // its member, so the cache gets the values that were sent; msg is only shown as a toast.
        Account account = getAccount();
        account.getMember().setNickname(nickname);
        account.getMember().setBirthday(birthday);
        account.getMember().setSex(sexValue);
        if (!StringUtils.isBlank(msg)) {
            ToastUtils.show(context, msg);
        }
        // The old login JSON is removed before the updated account is stored under the same
        // site-specific key.
        CacheUtils.remove("login_siteID_" + ReaderApplication.siteId);
        CacheUtils.put("login_siteID_" + ReaderApplication.siteId, new Gson().toJson(account));
        personalInfoEtNickname.setText(nickname);
        // The sticky post also reaches this activity's own AccountBean subscriber, which reruns
        // refreshUserInfo from the application account.
        EventBus.getDefault().postSticky(new AccountBean(account));

        personalBirthday.setText(birthday);
        // Only "1" and "2" map to a label and an index. Any other value leaves both unchanged.
        if (!TextUtils.isEmpty(sexValue)) {
            if (sexValue.equals("1")) {
                personalSex.setText("男");
                sexIndex = 0;
            } else if (sexValue.equals("2")) {
                personalSex.setText("女");
                sexIndex = 1;
            }
        }
    }


    @Override
    public void refreshMessageColumn() {
        // Clears the cached login JSON, marks the application as logged out with the change flag
        // set, and posts a sticky AccountBean holding null before closing.
        CacheUtils.remove("login_siteID_" + ReaderApplication.siteId);
        ReaderApplication.isLogin = false;
        ReaderApplication.loginStateChanged = true;
        EventBus.getDefault().postSticky(new AccountBean(null));
        hideLoading();
        finish();
    }


    @Override
    public void showMessage(String errorMsg) {
        ToastUtils.show(this, errorMsg);
    }

    @Override
    public void showBindInfo(String response) {
        // The cached login JSON is parsed only when refreshUserInfo left no account; if that also
        // yields null, nothing on screen changes.
        if (account == null) {
            account = Account.objectFromData(CacheUtils.getAsString("login_siteID_" + ReaderApplication.siteId));
        }
        if (account != null) {
            // Third-party logins get no binding panel, and none of the switch state below is set
            // up for them.
            if (account.getIsThirdPartyLogin()) {
                snsLayout.setVisibility(View.GONE);
            } else {
                snsLayout.setVisibility(View.VISIBLE);
                try {
                    String content;
                    // A null response reuses the cached bind JSON, and a non-null one replaces the
                    // cache first, so getOtherAccountOid later reads the newest data.
                    if (response == null) {
                        content = CacheUtils.getAsString("other_accounts_siteID_" + ReaderApplication.siteId);
                    } else {
                        CacheUtils.put("other_accounts_siteID_" + ReaderApplication.siteId, response);
                        content = response;
                    }

                    // Blank content leaves all three flags with their previous values.
                    if (!StringUtils.isBlank(content)) {
                        JSONObject object = new JSONObject(content).getJSONObject("value");
                        // A site key present under "value" means that site is bound. These same
                        // keys are passed to authorize and getOtherAccountOid.
                        if (object.has("sina_weibo")) {
                            weiboBound = true;
                        } else {
                            weiboBound = false;
                        }
                        if (object.has("tencent_wechat")) {
                            wechatBound = true;
                        } else {
                            wechatBound = false;
                        }
                        if (object.has("tencent_QQ")) {
                            qqBound = true;
                        } else {
                            qqBound = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Alpha and switches are updated from the same flags, and the loading dialog is
                // hidden before the switch listeners are attached.
                updateBindAlpha(qqBound, weiboBound, wechatBound);
                hideLoading();
                bindSwitches();
            }

        }
    }


    /**
     * 绑定开关
     */
    private void bindSwitches() {
        //qq
        qqSwitch.setOn(qqBound);
        // The listener sends the bound flag from the last bind info load and the cached oid, not
        // isOn; calling bindSwitches again replaces all three listeners.
        qqSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                accountPresenter.authorize("tencent_QQ", account, qqBound, getOtherAccountOid("tencent_QQ"), ReaderApplication.serverUrl);
            }
        });
        //微信
        wechatSwitch.setOn(wechatBound);
        wechatSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                // Checks the package is present before starting "tencent_wechat" authorization,
                // and shows a toast instead if it is not.
                if (!isWechatInstalled(PersonalInfoActivity.this)) {
                    Toast.makeText(PersonalInfoActivity.this, R.string.wechat_client_is_not_installed_correctly, Toast.LENGTH_SHORT).show();
                } else {
                    accountPresenter.authorize("tencent_wechat", account, wechatBound, getOtherAccountOid("tencent_wechat"), ReaderApplication.serverUrl);
                }
            }
        });
        //微博
        sinaSwitch.setOn(weiboBound);
        // Same pattern as the qq switch, with the "sina_weibo" key.
        sinaSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                accountPresenter.authorize("sina_weibo", account, weiboBound, getOtherAccountOid("sina_weibo"), ReaderApplication.serverUrl);
            }
        });
    }


    /**
     * 验证当前输入信息
     */
    private boolean validateInput() {
        // A failed check shows a toast, focuses and selects the offending field, and returns false
        // so saveUserInfo sends nothing.
        if (StringUtils.isBlank(nickname)) {
            ToastUtils.show(this, "昵称不能为空");
            personalInfoEtNickname.requestFocus();
            personalInfoEtNickname.selectAll();
            return false;
        }

        // Email is optional: only a non-blank value is checked with DeviceUtils.isEmail.
        // fillUserInfo disables the email field, so the value checked is the one bindAccountInfo
        // copied from the member.
        if (!StringUtils.isBlank(email)) {
            if (!DeviceUtils.isEmail(email)) {
                ToastUtils.show(this, "邮箱格式不正确");
                personalInfoEtEmail.requestFocus();
                personalInfoEtEmail.selectAll();
                return false;
            }
        }
        return true;
    }


    /**
     * 退出登录
     */
    private void logout() {
        // Sends the account and the application's device id to bindDevice; the screen reacts only
        // when the presenter calls back through AccountView.
        accountPresenter.bindDevice(account, application.deviceId, ReaderApplication.serverUrl);
    }

    /**
     * Bound sites show at full opacity, and unbound ones dimmed to 0.3.
     */
    public void updateBindAlpha(boolean qq, boolean weibo, boolean wechat) {
        if (qq) {
            personalInfoBtnBindQQ.setAlpha(1f);
        } else {
            personalInfoBtnBindQQ.setAlpha(0.3f);
        }
        if (weibo) {
            personalInfoBtnBindWeibo.setAlpha(1f);
        } else {
            personalInfoBtnBindWeibo.setAlpha(0.3f);
        }
        if (wechat) {
            personalInfoBtnBindWechat.setAlpha(1f);
        } else {
            personalInfoBtnBindWechat.setAlpha(0.3f);
        }
    }


    /**
     * 绑定用户数据
     */
    private void fillUserInfo() {
        // Username and email are shown read-only; nickname, birthday and sex change through
        // dialogs that open when their fields are clicked.
        personalInfoEtUserName.setText(account.getMember().getUsername());
        personalInfoEtUserName.setEnabled(false);
        // This setText runs NicknameLengthWatcher, whose cursor check keeps it from trimming the
        // loaded text.
        personalInfoEtNickname.setText(account.getMember().getNickname());
        personalInfoEtEmail.setText(account.getMember().getEmail());
        personalInfoEtEmail.setEnabled(false);
        personalBirthday.setText(account.getMember().getBirthday());

        // A null phone stays null and is passed straight to setText.
        String phonenumber = account.getMember().getPhone();
        String maskedPhone = phonenumber;
        if (!TextUtils.isEmpty(phonenumber)) {
            // Masks the middle four of the first run of eleven digits: "13812345678" becomes
            // "138****5678". Shorter numbers such as "12345" are shown unchanged.
            maskedPhone = phonenumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        personalInfoEtMobilephone.setText(maskedPhone);

        // Only "1" and "2" set a label and sexIndex; any other value keeps both as they were,
        // including the -1 that means no sex set.
        String sex = account.getMember().getSex();
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("1")) {
                personalSex.setText("男");
                sexIndex = 0;
            } else if (sex.equals("2")) {
                personalSex.setText("女");
                sexIndex = 1;
            }
        }


    }

    /**
     * 保存用户数据
     */
    private void saveUserInfo() {

        // String concatenation runs left to right, so index 0 gives 0 + 1 = 1, then "1" (male),
        // and index 1 gives "2" (female). This is set before validation so it always reflects the
        // current choice; with no sex set or chosen (-1) the account's own value is sent.
        if (sexIndex >= 0) {
            sexValue = sexIndex + 1 + "";
        }
        if (!validateInput()) {
            return;
        }
        // Every edit path (nickname, sex, birthday) calls this, so each save sends the whole
        // profile from the current working fields.
        HashMap<String, String> profileParams = new HashMap<String, String>();
        // userId comes from bindAccountInfo, so it is null if no account has been loaded.
        profileParams.put("uid", userId);
        profileParams.put("nickname", nickname);
        // A missing sex is sent as an empty string, while birthday is put in the map as it stands,
        // null included.
        profileParams.put("sex", sexValue == null ? "" : sexValue);
        profileParams.put("birthday", birthday);
        // The screen reacts when the presenter calls back through AccountView; showProfileResult
        // writes these same working fields into the cached account.
        accountPresenter.updateProfile(profileParams, ReaderApplication.serverUrl);

    }


    /**
     * 刷新用户数据
     */
    private void refreshUserInfo() {
        // getAccount may give null; bindAccountInfo, which sets headUrl and the working fields,
        // runs only for a non-null account.
        account = application.getAccount();
        if (account != null) {
            bindAccountInfo(account);
        }
        // headUrl keeps its value from any earlier load when account is null, so a previous avatar
        // can still be fetched here.
        if (headUrl != null && !headUrl.equals("")) {
            // With the Wi-Fi-only image setting on and no Wi-Fi, the placeholder is shown instead
            // of loading headUrl.
            if (application.appConfig.restrictImageLoading) {
                if (application.appConfig.canLoadImages) {
                    BitmapTypeRequest<String> dr = Glide.with(context).load(headUrl).asBitmap();
                    dr.placeholder(R.drawable.me_icon_head);
                    dr.into(personalInfoHead);
                } else {
                    personalInfoHead.setImageResource(R.drawable.me_icon_head);
                }
            } else {
                // Without the image restriction, the avatar is fetched with the default head
                // drawable as placeholder.
                BitmapTypeRequest<String> dr = Glide.with(context).load(headUrl).asBitmap();
                dr.placeholder(R.drawable.me_icon_head);
                dr.into(personalInfoHead);
            }
        } else
            personalInfoHead.setBackgroundResource(R.drawable.me_icon_head);
        // Without a stored account, fields stay empty and no bind info is requested.
        if (account != null) {
            fillUserInfo();
        }

        // Bind info is requested only when both the presenter and an account exist.
        if (accountPresenter != null && account != null)
            accountPresenter.loadBindInfo(account, ReaderApplication.serverUrl);
    }


    @OnClick({R.id.img_right_submit, R.id.personal_info_btn_logout, R.id.personal_info_change_head,
            R.id.personal_info_btn_edit_password, R.id.personal_info_btn_bind_phone, R.id.personal_info_btn_bind_qq_img,
            R.id.personal_info_btn_bind_wechat_img, R.id.personal_info_btn_bind_weibo_img,
            R.id.personal_info_et_nickname, R.id.personal_info_et_sex, R.id.personal_info_et_birthday, R.id.et_mobilephone})
    public void onClick(View view) {
        // Shared by the two branches that hide the soft keyboard.
        InputMethodManager imm;
        switch (view.getId()) {
            case R.id.personal_info_et_nickname:
                showNicknameDialog();
                break;
            case R.id.personal_info_et_sex:
                showSexDialog();
                break;
            case R.id.personal_info_et_birthday:
                showBirthdayPicker();
                break;
            case R.id.personal_info_btn_logout:
                logout();
                break;
            case R.id.personal_info_change_head:
                // Hides the keyboard before showing the avatar popup at the bottom of the window.
                if (getWindow().peekDecorView() != null) {
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // A new popup is built on each click with avatarClickListener, which handles its
                // pick and take-photo items.
                avatarPopup = new AvatarPopupWindow(PersonalInfoActivity.this, avatarClickListener);
                avatarPopup.showAtLocation((View) PersonalInfoActivity.this.findViewById(R.id.personal_info_change_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.personal_info_btn_bind_qq_img:
                accountPresenter.authorize("tencent_QQ", account, qqBound, getOtherAccountOid("tencent_QQ"), ReaderApplication.serverUrl);
                break;
            case R.id.personal_info_btn_bind_wechat_img:
                accountPresenter.authorize("tencent_wechat", account, wechatBound, getOtherAccountOid("tencent_wechat"), ReaderApplication.serverUrl);
                break;
            case R.id.personal_info_btn_bind_weibo_img:
                accountPresenter.authorize("sina_weibo", account, weiboBound, getOtherAccountOid("sina_weibo"), ReaderApplication.serverUrl);
                break;
            case R.id.personal_info_btn_edit_password:
                startActivity(new Intent(this, EditPasswoedActivity.class));
                break;
            case R.id.img_right_submit:
                // Acts only while the submit view is visible; initViews hides it.
                if (imgRightSubmit.getVisibility() == View.VISIBLE) {
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    saveUserInfo();
                }
                break;
            case R.id.et_mobilephone:
                // Third-party logins go to main-account binding, and others go to phone binding.
                if (account.getIsThirdPartyLogin()) {
                    startActivity(new Intent(this, BindMainAccountActivity.class));
                } else {
                    startActivity(new Intent(this, BindPhoneActivity.class));
                }
                break;

        }
    }


    /**
     * Not sticky: only LoadTag events posted while the activity is registered reach this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshLoginInfo(LoadTag loadTag) {
        refreshUserInfo();
    }

    /**
     * Sticky, so the latest AccountBean posted before this subscriber registered is still
     * delivered when it registers. Both handlers re-read the account from the application.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshLoginInfo(AccountBean event) {
        refreshUserInfo();
    }


    @Override
    protected void onDestroy() {
        // Unregistering first stops later events from calling refreshUserInfo on a destroyed
        // screen; hideLoading then dismisses any dialog still tied to this activity's window.
        EventBus.getDefault().unregister(this);
        hideLoading();
        super.onDestroy();
    }

    /**
     * 修改头像
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The popup is dismissed before either action so it is not left over the picker or the
            // camera.
            avatarPopup.dismiss();
            int id = v.getId();
            if (id == R.id.modify_userinfo_pick_photo) {
                // Opens the system picker on the external image collection; the choice returns
                // under REQUEST_PICK with the image's content Uri in the data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK);
            } else if (id == R.id.modify_userinfo_take_photo) {
                try {
                    String[] permissions = new String[]{"android.permission.CAMERA"};
                    // The output Uri is created and the camera started only from onGranted, once
                    // the CAMERA permission is granted.
                    requestPermissionsWithCallback(permissions, true, new BasePermissionActivity.ActivityGrantedCallback() {
                        @Override
                        public void onGranted() {
                            ContentValues cv = new ContentValues(1);
                            cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                            // Inserts an empty MediaStore image row to get a Uri the camera app
                            // can write the full photo into.
                            cameraPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                            startCameraCapture(PersonalInfoActivity.this, REQUEST_CAMERA, cameraPhotoUri);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // The base class receives every result before the three request codes below are checked.
        super.onActivityResult(requestCode, resultCode, data);
        // The pick branch requires result data, since the picked image's Uri comes from
        // data.getData().
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            // getPathFromUri resolves the same DATA column that the query below reads again.
            ColumnFileCache.savePath(getPathFromUri(uri));
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            // The first row's DATA column gives the picked image's file path, passed to the crop
            // screen as "picturePath".
            cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String galleryPath = cursor.getString(columnIndex);
            LogUtil.logInfo("test", "从图库中的图片路径===" + galleryPath);
            int start = galleryPath.lastIndexOf("/") + 1;
            galleryPath.substring(start);
            // SelectPictureActivity is started for REQUEST_CROP; its result carries the final path
            // in the "clip_img" extra, read in the last branch.
            Intent intent = new Intent(this, SelectPictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("picturePath", galleryPath);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera branch needs mounted external storage. Otherwise the result is dropped.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            LogUtil.logDebug("AAA", "AAA-camera-time-0:" + System.currentTimeMillis());
            photoFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
            // Loads the photo bounded to 400x400 and saves it as the current milliseconds plus
            // ".jpg" before cropping.
            Bitmap cameraBitmap = BitmapLoader.loadBitmap(this, cameraPhotoUri, 400, 400);
            savedPicturePath = ColumnFileCache.saveBitmap(cameraBitmap, photoFileName);
            LogUtil.logInfo("test", "从照相机中图片的路径===" + picturePath);
            Intent intent = new Intent(this, SelectPictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("picturePath", savedPicturePath);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            picturePath = data.getExtras().getString("clip_img");
            map.put("JPG", picturePath);
            processImages(map);
        }
    }

    /**
     * 调用系统相机拍照
     *
     * @param from
     * @param requestCode
     */
    public static void startCameraCapture(Activity from, int requestCode, Uri cameraPhotoUri) {
        // ACTION_IMAGE_CAPTURE is handled by an installed camera app; the photo comes back to
        // from's onActivityResult under requestCode.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Grants the camera app read and write access to the output Uri. Without a Uri, no
        // EXTRA_OUTPUT is set, and the camera returns only a small thumbnail in the result.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (cameraPhotoUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        }
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns "" when the query gives no cursor or no rows. getColumnIndexOrThrow throws if the
     * DATA column is absent. The cursor is closed on every path that gets one.
     */
    protected String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String tempPath = "";
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                tempPath = cursor.getString(column_index);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return tempPath;

    }

    /**
     * Decodes the picked image at a quarter of each side (inSampleSize 4) in ARGB_4444, two bytes
     * per pixel: a 4000x3000 photo becomes 1000x750, about 1.5 MB. Key "JPG" holds a file path,
     * "Camera" a Bitmap, and "Video" shows a fixed placeholder. A null bitmap shows a toast and
     * stops processing of any remaining entries.
     */
    private void processImages(HashMap<String, Object> maps) {
        String path = null;
        // path stays null unless a "JPG" entry sets it, and the upload below receives that value.
        Bitmap bitmap = null;
        if (maps != null && maps.size() > 0) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 4;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
            decodeOptions.inPurgeable = true;
            decodeOptions.inInputShareable = true;

            // onActivityResult passes one entry per call, so the HashMap's unspecified iteration
            // order does not matter there.
            Iterator iterator = maps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry sub = (Map.Entry) iterator.next();
                System.out.println((String) sub.getKey() + ":" + sub.getValue() + ":" + sub.hashCode());
                String key = (String) sub.getKey();
                Object value = sub.getValue();
                if (key.equals("JPG")) {
                    path = (String) value;
                    LogUtil.logInfo("test", "picturePath===" + path);
                    // decodeFile returns null for a missing or undecodable file, which leads to
                    // the failure toast below.
                    bitmap = BitmapFactory.decodeFile(path, decodeOptions);
                } else if (key.equals("Camera")) {
                    bitmap = (Bitmap) value;
                } else if (key.equals("Video")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.movie_player);
                }
                if (bitmap == null) {
                    Toast.makeText(this, "图片创建失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // EXIF is read only from path, which stays null for the "Camera" and "Video" keys;
                // a failing constructor is caught, so the image is then shown unrotated.
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int exifOrientation = 0;
                if (exif != null) {
                    exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                }
                int rotateDegree = 0;
                // Only the three pure rotations are handled; normal, undefined and mirrored
                // orientations leave rotateDegree at 0.
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotateDegree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotateDegree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotateDegree = 270;
                        break;
                }
                if (rotateDegree != 0) {
                    Matrix matrix = new Matrix();
                    // With ORIENTATION_ROTATE_90, a 1000x750 decode becomes a 750x1000 bitmap; the
                    // true flag filters while rotating.
                    matrix.postRotate(rotateDegree);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                // Both the preview and the upload happen only while the head view is bound.
                if (personalInfoHead != null) {
                    personalInfoHead.setImageBitmap(bitmap);
                    personalInfoHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The upload sends the file at path, not the rotated bitmap shown here.
                    uploadHeadImage(path);
                }
            }
        }
    }


    /**
     * Copies member fields into the working fields that saveUserInfo sends and validateInput
     * checks.
     */
    private void bindAccountInfo(Account account) {
        // The uid read here is what saveUserInfo sends, while uploadHeadImage builds its URL from
        // getUserid().
        userId = account.getMember().getUid();
        headUrl = account.getMember().getHead();
        nickname = account.getMember().getNickname();
        email = account.getMember().getEmail();
        account.getMember().getPhone();
        birthday = account.getMember().getBirthday();
        sexValue = account.getMember().getSex();

        if (account.getIsThirdPartyLogin()) {
            snsLayout.setVisibility(View.GONE);
        } else {
            snsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showNicknameDialog() {
        // The dialog is shown first so getCustomView returns the inflated layout whose edit box
        // and buttons are looked up below.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(R.layout.view_personal_change_nick, false);
        nicknameDialog = builder.show();
        View dialogView = nicknameDialog.getCustomView();
        final TypefaceEditText nicknameEdit = (TypefaceEditText) dialogView.findViewById(R.id.et_nick);
        nicknameEdit.setText(personalInfoEtNickname.getText());
        // Puts the cursor after the copied text.
        nicknameEdit.setSelection(personalInfoEtNickname.getText().length());
        TypefaceTextView tv_cancel = (TypefaceTextView) dialogView.findViewById(R.id.tv_cancel);
        TypefaceTextView tv_ok = (TypefaceTextView) dialogView.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the previous nickname. Input that trims to "" is rejected by
                // validateInput.
                if (!TextUtils.isEmpty(nicknameEdit.getText())) {
                    nickname = nicknameEdit.getText().toString().trim();
                }
                // OK saves the profile even when the nickname is unchanged, and the dialog is
                // dismissed whether or not validateInput passed.
                saveUserInfo();
                if (nicknameDialog.isShowing()) {
                    nicknameDialog.dismiss();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel discards the edit box without touching the working nickname.
                if (nicknameDialog.isShowing()) {
                    nicknameDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        LogUtil.logDebug("TAG", "showLoading~~~~~~~~~~~<><><><<><><><~~~~~~~~~~~~");
        // Creates a new dialog on each call. hideLoading dismisses it and clears the field, so a
        // repeated hide does nothing.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("正在提交...请稍后");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        LogUtil.logDebug("TAG", "hideLoading~~~~~~~~~~~~~~~~~~~~~~~");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 显示出生日期对话框
     */
    private void showBirthdayPicker() {
        // The picker opens on today's date rather than on the stored birthday.
        final Calendar c = Calendar.getInstance();
        birthYear = c.get(Calendar.YEAR);
        birthMonth = c.get(Calendar.MONTH);
        birthDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpDialog = new DatePickerDialog(PersonalInfoActivity.this, birthdaySetListener, birthYear, birthMonth, birthDay);
        dpDialog.show();
    }

    private DatePickerDialog.OnDateSetListener birthdaySetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Acts only while the picker view is on screen.
            if (view.isShown()) {
                birthYear = year;
                String month, day;
                // monthOfYear runs from 0 to 11, so 8 is the last padded value: 8 gives "09" and 9
                // gives "10".
                if (monthOfYear < 9) {
                    birthMonth = monthOfYear + 1;
                    month = "0" + birthMonth;
                } else {
                    birthMonth = monthOfYear + 1;
                    month = String.valueOf(birthMonth);
                }
                // dayOfMonth starts at 1: 9 becomes "09" and 10 stays "10".
                if (dayOfMonth < 10) {
                    birthDay = dayOfMonth;
                    day = "0" + birthDay;
                } else {
                    birthDay = dayOfMonth;
                    day = String.valueOf(birthDay);
                }
                birthMonth = monthOfYear;
                // monthOfYear is zero-based: year 1990, monthOfYear 0 and day 5 give "1990-01-05".
                // Month and day are zero-padded to two digits.
                birthday = birthYear + "-" + month + "-" + day;
                // The new birthday is sent at once along with the current nickname and sex.
                saveUserInfo();
            }
        }
    };

    private void showSexDialog() {
        // Preselects from the current label. Index 1 is "女" and "男" is index 0, which must match
        // the order of R.array.sex_values; no label preselects nothing.
        if ("女".equals(personalSex.getText().toString().trim())) {
            sexIndex = 1;
        } else if ("男".equals(personalSex.getText().toString().trim())) {
            sexIndex = 0;
        }
        // When sexIndex is still -1, the list opens with nothing preselected.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("修改性别");
        builder.items(R.array.sex_values);
        builder.itemsCallbackSingleChoice(sexIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // which is the list position, so saveUserInfo turns 0 into sex "1" and 1 into "2".
                sexIndex = which;
                if (sexIndex == 1) {
                    personalSex.setText("女");
                } else {
                    personalSex.setText("男");
                }
                // A selection is saved at once, without waiting for the positive button.
                saveUserInfo();
                return true;
            }
        });
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.show();
    }


    /**
     * 上传图片
     *
     * @param picturePath
     */
    public void uploadHeadImage(final String picturePath) {
        // The upload URL is built from the member's getUserid value, and the local file at
        // picturePath is sent.
        PostRequestClient.getInstance().uploadFile(ApiUrls.getInstance().getUploadPortraitUrl(account.getMember().getUserid()), picturePath, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String jsonstr) {
                LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-uploadImage-" + jsonstr);
                // The reply is parsed as an Account; a null parse or a code other than "1" takes
                // the failure branch, which keeps the local file.
                Account reply = Account.objectFromData(jsonstr);
                // Success is code "1" only. msg then carries the new head URL, which is saved into
                // the cached account before the screen closes.
                if (reply != null && !TextUtils.isEmpty(reply.getCode()) && reply.getCode().equals("1")) {

                    account = getAccount();
                    String head = reply.getMsg();
                    account.getMember().setHead(head);
                    // The updated account is stored as JSON through saveAccountInfo, then the
                    // local image is deleted and a sticky AccountBean is posted.
                    saveAccountInfo(new Gson().toJson(account));
                    deletePictureFile(picturePath);
                    EventBus.getDefault().postSticky(new AccountBean(account));
                    ToastUtils.show(PersonalInfoActivity.this, "更新头像成功");
                    hideLoading();
                    finish();
                } else {
                    hideLoading();
                    ToastUtils.show(PersonalInfoActivity.this, "更新头像失败");
                }
            }

            @Override
            public void onFail(String msg) {
                // Restores the previous avatar, because processImages already replaced it with the
                // new bitmap before uploading.
                if (headUrl != null && !headUrl.equals("")) {
                    // The application's request manager: the screen may be gone when this fails.
                    BitmapTypeRequest<String> dr = Glide.with(getApplicationContext()).load(headUrl).asBitmap();
                    dr.placeholder(R.drawable.me_icon_head);
                    dr.into(personalInfoHead);
                } else
                    personalInfoHead.setBackgroundResource(R.drawable.me_icon_head);
                LogUtil.logDebug("uploadUserHeadImage", "upload user head image failed : " + msg);
                ToastUtils.show(PersonalInfoActivity.this, "更新头像失败，请稍后再试");
                hideLoading();
                // The local image is removed on failure as well, so a retry needs a new pick or
                // photo.
                deletePictureFile(picturePath);
            }

            @Override
            public void onStart() {
                // Builds the same dialog as showLoading but assigns it directly to loadingDialog,
                // so hideLoading in the callbacks dismisses it.
                loadingDialog = new ProgressDialog(PersonalInfoActivity.this);
                loadingDialog.setMessage("正在提交...请稍后");
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        });
    }

    /**
     * Limits the inline nickname field. The check uses the text as it was before the edit,
     * captured in beforeTextChanged.
     */
    class NicknameLengthWatcher implements TextWatcher {
        private CharSequence previousText;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void afterTextChanged(Editable editable) {
            // selectionStart and selectionEnd are read after the edit, so they mark the cursor
            // just past the inserted text.
            selectionStart = personalInfoEtNickname.getSelectionStart();
            selectionEnd = personalInfoEtNickname.getSelectionEnd();

            // After setText the cursor is at 0: nothing typed precedes it to delete.
            if (previousText.length() > 13 && selectionStart > 0) {
                Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                // Removes the character before the cursor together with any selected range that
                // ends there.
                editable.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                // setText with the edited Editable fires this watcher again before the cursor is
                // set back to tempSelection.
                personalInfoEtNickname.setText(editable);
                personalInfoEtNickname.setSelection(tempSelection);

            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            previousText = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    }

    /**
     * Scans every installed package for the exact name "com.tencent.mm". A null package list
     * counts as not installed.
     */
    public static boolean isWechatInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        // Flag 0 asks PackageManager for basic package info only, which is enough to read
        // packageName.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                // The loop returns at the first exact match, so the rest of the list is not
                // checked.
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
