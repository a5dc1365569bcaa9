/*
 * Runs the account flows through their screens against the stub server, then checks the result in
 * the server's user records, the login cache and ReaderApplication. Screens are chained with
 * MemberCenterScreensTest.next, which returns the controller of the activity just started; submit
 * closes and destroys a screen, so the one beneath it gets control back. SMS codes are read from
 * SMSSDK.getSentCode after the request, and toasts from ShadowToast. signedIn writes the login
 * cache and sets the static isLogin flag; tests that start signed in call it first.
 */
package com.galvovex.product.memberCenter.ui;

import static com.galvovex.product.memberCenter.ui.MemberCenterScreensTest.home;
import static com.galvovex.product.memberCenter.ui.MemberCenterScreensTest.memberTab;
import static com.galvovex.product.memberCenter.ui.MemberCenterScreensTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.EncryptUtils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

import java.io.File;
import java.io.FileOutputStream;

/** The account jobs: sign-in, third-party sign-in, register, passwords, phone, profile, avatar, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A new rule for each test, so the user records start from the seed.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Types each text into the field before it. */
    private static void type(Activity screen, Object... fieldsAndTexts) {
        // Arguments come in pairs of a view id and the text for it; the id is boxed, hence the
        // Integer cast.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
        }
    }

    /** Asks for an SMS code for the phone and types in the code sent. */
    private static void smsCode(Activity screen, int phoneField, String phone, int button, int codeField) {
        type(screen, phoneField, phone);
        screen.findViewById(button).performClick();
        // The code exists only after the screen has asked for it, so the test waits before typing
        // it in.
        Await.until(() -> SMSSDK.getSentCode(phone) != null);
        type(screen, codeField, SMSSDK.getSentCode(phone));
    }

    /** Taps the button; the screen closes (and is destroyed, as on Android). */
    private static void submit(ActivityController<Activity> screen, int button) {
        screen.get().findViewById(button).performClick();
        // The screen has to be finishing first; then pause, stop and destroy run its teardown, as
        // Android would, before the test goes on.
        Await.until(screen.get()::isFinishing);
        screen.pause().stop().destroy();
    }

    /** Taps the button and waits for the toast. */
    private static void tapUntilToast(Activity screen, int button, String toast) {
        screen.findViewById(button).performClick();
        // Only the latest toast is compared, so an earlier toast with the same text would end the
        // wait at once; successive calls use different texts.
        Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ActivityController<Activity> build(Class<? extends Activity> screen) {
        // The raw Class cast makes buildActivity accept a subclass and return a controller typed
        // as Activity.
        return Robolectric.buildActivity((Class) screen).setup();
    }

    private JsonObject user(String phoneOrId) {
        // Returns null for an unknown phone or id, which the register test asserts.
        return server.store().user(phoneOrId);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String permission() {
        // The column permissions cached for the current site; login adds the login-only columns
        // and logout takes them out.
        return CacheUtils.getAsString("cache_Permission_Column_Id__siteID_" + ReaderApplication.siteId);
    }

    /** Signed in as the seed reader 13800000001, as the login screens leave it. */
    private static void signedIn() {
        // The member JSON the login screens cache, with the nickname, phone and sex the profile
        // screen shows.
        CacheUtils.put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"nickname\":\"示例用户\","
                        + "\"phone\":\"13800000001\",\"sex\":\"1\"},\"value\":{\"uid\":\"1001\"}}");
        ReaderApplication.isLogin = true;
    }

    @Test
    public void newReaderRegistersSignsInAndManagesTheAccount() throws Exception {
        // As a guest, the member tab shows 登录 in place of a name.
        Activity home = memberTab(home());
        TextView name = home.findViewById(R.id.membercenter_name);
        assertEquals("登录", name.getText().toString());
        name.performClick();
        ActivityController<Activity> login = next(home);

        login.get().findViewById(R.id.btn_regist2).performClick();
        ActivityController<Activity> register = next(login.get());
        smsCode(register.get(), R.id.regist_phone, "13900000002", R.id.regist_get_sms, R.id.register_sms_code);
        type(register.get(), R.id.edt_regist_pwd_one, "abc12345", R.id.edt_regist_pwd_two, "abc12345");
        // Registering closes the register screen and returns to the login screen beneath.
        submit(register, R.id.btn_regist2);
        // The server stores the MD5 of the password, not the password itself.
        assertEquals(EncryptUtils.md5("abc12345"), user("13900000002").get("password").getAsString());
        // registering earns 20 points
        Await.until(() -> user("13900000002").get("score").getAsInt() == 20);

        // The login screen is still open under the closed register screen.
        type(login.get(), R.id.edt_login_phone, "13900000002", R.id.edt_login_password, "abc12345");
        submit(login, R.id.btn_login);
        // A new account with no nickname shows 手机用户.
        Await.until(() -> name.getText().toString().equals("手机用户"));
        MemberCenterScreensTest.awaitText(home, "20积分");
        assertTrue(ReaderApplication.isLogin);
        // The password is kept on the device as the same MD5 hash.
        assertEquals(EncryptUtils.md5("abc12345"),
                home.getSharedPreferences("user_info", 0).getString("password", null));
        // the member's column permission, login-only column 23 included
        assertTrue(permission(), permission().contains("{\"id\":23}"));

        name.performClick();
        ActivityController<Activity> info = next(home);
        info.get().findViewById(R.id.personal_info_btn_edit_password).performClick();
        ActivityController<Activity> password = next(info.get());
        type(password.get(), R.id.edit_password_old, "abc12345", R.id.edit_password_new, "xyz12345",
                R.id.edit_password_confirm, "xyz12345");
        // The change is accepted only with the right old password and a matching confirmation.
        submit(password, R.id.edit_password_submit);
        assertEquals(EncryptUtils.md5("xyz12345"), user("13900000002").get("password").getAsString());

        info.get().findViewById(R.id.et_mobilephone).performClick();
        ActivityController<Activity> phone = next(info.get());
        smsCode(phone.get(), R.id.bind_phone, "13900000003", R.id.bind_get_sms, R.id.bind_sms_code);
        submit(phone, R.id.bind_ok);
        // Looked up by the new number, the account has uid 1002.
        assertEquals("1002", user("13900000003").get("uid").getAsString());
        // The number is masked to its first three and last four digits: 13900000003 shows as
        // 139****0003.
        assertEquals("139****0003", text(info.get(), R.id.et_mobilephone));

        // Logging out closes the profile screen and clears the account.
        submit(info, R.id.personal_info_btn_logout);
        Await.until(() -> name.getText().toString().equals("登录"));
        assertFalse(ReaderApplication.isLogin);
        assertNull(ReaderApplication.getInstance().getAccount());
        // The login-only column 23 is dropped from the cached permissions.
        assertFalse(permission().contains("{\"id\":23}"));
    }

    @Test
    public void loginRefusesEmptyOrMalformedFieldsAndAWrongPassword() {
        Activity login = build(NewLoginActivity.class).get();
        // Each row is a phone, a password and the toast expected; only the last passes the local
        // checks and is refused by the server.
        String[][] phonePasswordToast = {{"", "abc12345", "请输入您的手机号"}, {"1380000", "abc12345", "手机号码格式错误"},
                {"13800000001", "", "请输入密码"}, {"13800000001", "abc12345", "用户名或密码错误"}};
        for (String[] c : phonePasswordToast) {
            type(login, R.id.edt_login_phone, c[0], R.id.edt_login_password, c[1]);
            tapUntilToast(login, R.id.btn_login, c[2]);
        }
        // None of the cases closes the login screen or signs anyone in.
        assertFalse(login.isFinishing());
        assertNull(ReaderApplication.getInstance().getAccount());
    }

    @Test
    public void registerAndPasswordChangeRefuseBadPasswordsAndCodes() {
        Activity register = build(NewRegisterActivity2.class).get();
        // A seven-digit phone and a three-character password, both refused before anything is
        // sent.
        type(register, R.id.regist_phone, "1390000", R.id.edt_regist_pwd_one, "abc", R.id.edt_regist_pwd_two, "abc");
        tapUntilToast(register, R.id.regist_get_sms, "手机号码格式错误");
        // Length is checked first: "abc" has 3 characters, outside 6 to 15.
        tapUntilToast(register, R.id.btn_regist2, "密码长度须在6~15位之间");
        type(register, R.id.edt_regist_pwd_one, "abc12345", R.id.edt_regist_pwd_two, "abc12346");
        tapUntilToast(register, R.id.btn_regist2, "密码不一致");
        smsCode(register, R.id.regist_phone, "13900000004", R.id.regist_get_sms, R.id.register_sms_code);
        // The code "0" is not the one sent, so registration fails on the code check.
        type(register, R.id.edt_regist_pwd_two, "abc12345", R.id.register_sms_code, "0");
        tapUntilToast(register, R.id.btn_regist2, "验证码校验失败，请重新获取");
        // A failed registration creates no account.
        assertNull(user("13900000004"));
        // a phone already registered: the server's refusal is shown
        smsCode(register, R.id.regist_phone, "13800000001", R.id.regist_get_sms, R.id.register_sms_code);
        // Both password fields still hold "abc12345" from before, so only the server's refusal of
        // the known phone can stop this.
        tapUntilToast(register, R.id.btn_regist2, "该手机号已注册");

        signedIn();
        // The hash from before the attempt, compared again after the refusal.
        String before = user("1001").get("password").getAsString();
        Activity password = build(EditPasswoedActivity.class).get();
        type(password, R.id.edit_password_old, "wrong123", R.id.edit_password_new, "xyz12345",
                R.id.edit_password_confirm, "xyz12345");
        tapUntilToast(password, R.id.edit_password_submit, "原密码错误");
        assertEquals(before, user("1001").get("password").getAsString());
    }

    /** As the login-only actions open it (no extras), for the seed reader 13800000001. */
    @Test
    public void forgottenPasswordIsResetAndWechatLoginBound() throws Exception {
        ActivityController<Activity> login = build(NewLoginActivity.class);
        login.get().findViewById(R.id.newlogin_forget_password).performClick();
        ActivityController<Activity> forget = next(login.get());
        smsCode(forget.get(), R.id.forgetpw_phone, "13800000001", R.id.forgetpw_get_sms, R.id.forgetpw_sms_code);
        type(forget.get(), R.id.forgetpw_password, "new12345", R.id.forgetpw_two_password, "new12345");
        // The reset closes the forgot-password screen and stores the new hash.
        submit(forget, R.id.forgetpwBtn);
        assertEquals(EncryptUtils.md5("new12345"), user("13800000001").get("password").getAsString());

        // an unknown WeChat account must be bound to a phone account first; after backing out of
        // that screen the WeChat button works again
        login.get().findViewById(R.id.ll_newlogin_wx).performClick();
        // The first tap starts the bind screen; getNextStartedActivity takes that intent off the
        // queue, as if the reader had backed out.
        Await.until(() -> shadowOf(login.get()).getNextStartedActivity() != null);
        login.get().findViewById(R.id.ll_newlogin_wx).performClick();
        // peek leaves the new intent on the queue, so next can build the bind screen from it.
        Await.until(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        ActivityController<Activity> bind = next(login.get());
        // The bind screen reuses the login and register field ids.
        smsCode(bind.get(), R.id.edt_login_phone, "13800000001", R.id.regist_get_sms, R.id.register_sms_code);
        type(bind.get(), R.id.edt_login_password, "new12345");
        submit(bind, R.id.btn_bind);
        JsonObject accounts = user("13800000001").getAsJsonObject("accounts");
        // The server now keeps the WeChat account under tencent_wechat on the seed reader's
        // record.
        assertTrue(accounts.toString(), accounts.has("tencent_wechat"));
        // Binding also signs in as the phone account's uid 1001.
        assertEquals("1001", ReaderApplication.getInstance().getAccount().getMember().getUid());
    }

    @Test
    public void theProfileShowsTheAccountAndBindsAndUnbindsOtherSignIns() {
        signedIn();
        // as MemberCenterFragment starts it: no extras
        Activity info = build(PersonalInfoActivity.class).get();
        // The profile reads the cached member: its nickname, its phone masked and sex "1" shown as
        // 男.
        assertEquals("示例用户", text(info, R.id.personal_info_et_nickname));
        assertEquals("138****0001", text(info, R.id.et_mobilephone));
        assertEquals("男", text(info, R.id.personal_info_et_sex));
        // the seed user has QQ bound and nothing else (member/openAccounts)
        Await.until(() -> info.findViewById(R.id.personal_info_btn_bind_wechat).getAlpha() < 1f);
        // A full alpha marks a bound sign-in and a lower alpha an unbound one, so QQ starts bound.
        assertEquals(1f, info.findViewById(R.id.personal_info_btn_bind_qq).getAlpha(), 0.001f);

        // tapping the bound QQ unbinds it; tapping Weibo binds it through the sign-in stand-in
        info.findViewById(R.id.personal_info_btn_bind_qq_img).performClick();
        // Tapping a bound QQ unbinds it, and its button fades.
        Await.until(() -> info.findViewById(R.id.personal_info_btn_bind_qq).getAlpha() < 1f);
        info.findViewById(R.id.personal_info_btn_bind_weibo_img).performClick();
        Await.until(() -> info.findViewById(R.id.personal_info_btn_bind_weibo).getAlpha() == 1f);
        JsonObject accounts = user("1001").getAsJsonObject("accounts");
        // After the QQ unbind and the Weibo bind, only sina_weibo is kept on the record.
        assertEquals("[sina_weibo]", accounts.keySet().toString());

        // a bound Weibo account signs the reader in at once
        CacheUtils.remove("login_siteID_" + ReaderApplication.siteId);
        // Signing out means clearing both the login cache and the static flag.
        ReaderApplication.isLogin = false;
        // A bound Weibo account signs in and closes the login screen at once.
        submit(build(NewLoginActivity.class), R.id.ll_newlogin_wb);
        Account account = ReaderApplication.getInstance().getAccount();
        assertEquals("1001", account.getMember().getUid());
        // The account is marked as a third-party login.
        assertTrue(account.getIsThirdPartyLogin());
        assertTrue(ReaderApplication.isLogin);
    }

    @Test
    public void profileEditsReachTheServerTheCacheAndTheScreen() {
        signedIn();
        // an account with no sex set
        String key = "login_siteID_" + ReaderApplication.siteId;
        // Takes the sex out of the cached member, so the profile starts with no sex set.
        CacheUtils.put(key, CacheUtils.getAsString(key).replace(",\"sex\":\"1\"", ""));
        Activity info = build(PersonalInfoActivity.class).get();
        info.findViewById(R.id.personal_info_et_nickname).performClick();
        // Tapping the nickname opens a MaterialDialog, read back as the latest dialog.
        MaterialDialog nickname = (MaterialDialog) ShadowDialog.getLatestDialog();
        // the longest nickname the dialog takes, 14 characters
        String name = "新昵称新昵称新昵称新昵称新昵";
        ((EditText) nickname.getCustomView().findViewById(R.id.et_nick)).setText(name);
        nickname.getCustomView().findViewById(R.id.tv_ok).performClick();
        // The new nickname is sent to the server as it is typed.
        Await.until(() -> user("1001").get("nickname").getAsString().equals(name));
        // the nickname edit leaves the sex unset, not male
        assertEquals("", user("1001").get("sex").getAsString());

        info.findViewById(R.id.personal_info_et_sex).performClick();
        MaterialDialog sex = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1 is 女, stored as sex "2".
        sex.setSelectedIndex(1);
        sex.getActionButton(DialogAction.POSITIVE).performClick();
        Await.until(() -> user("1001").get("sex").getAsString().equals("2"));

        info.findViewById(R.id.personal_info_et_birthday).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May and the date is stored as 1995-05-06.
        birthday.updateDate(1995, 4, 6);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> user("1001").get("birthday").getAsString().equals("1995-05-06"));

        // The screen shows the new birthday once the server has accepted it.
        Await.until(() -> text(info, R.id.personal_info_et_birthday).equals("1995-05-06"));
        assertEquals(name, text(info, R.id.personal_info_et_nickname));
        assertEquals("女", text(info, R.id.personal_info_et_sex));
        Account.MemberEntity cached = ReaderApplication.getInstance().getAccount().getMember();
        // All three edits also reach the cached account.
        assertEquals(name + " 2 1995-05-06", cached.getNickname() + " " + cached.getSex() + " " + cached.getBirthday());
    }

    /** The gallery: every picture it is asked about lies at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test sets it before registering the provider, and every query reads it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One DATA column and one row whatever the URI or the selection, so any picture id
            // resolves to the file at path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every item is reported as a PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored; only queries are used here.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signed in, picks a gallery picture on the profile screen, crops it and brings the crop back. */
    private static ActivityController<Activity> pickAndCrop(Runnable beforeTheCrop) throws Exception {
        signedIn();
        // A 300 by 200 PNG in the cache directory is the picture the gallery returns.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        // Registered under the MediaStore authority, so the pick result's content URI is answered
        // by Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        ActivityController<Activity> screen = build(PersonalInfoActivity.class);
        Activity info = screen.get();
        // Changing the avatar opens a popup window, whose pick-photo button starts the gallery.
        info.findViewById(R.id.personal_info_change_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.modify_userinfo_pick_photo).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        // Hands back a MediaStore URI as the gallery's result; the id in it does not matter,
        // because Gallery returns the same path for every query.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

        // peek leaves the crop intent for next and keeps it, because the result has to be
        // delivered against it.
        Intent toCrop = shadowOf(info).peekNextStartedActivity();
        Activity crop = next(info).get();
        crop.findViewById(R.id.select_picture_ok).performClick();
        // Runs after the crop has finished but before its result reaches the profile, so a test
        // can stop the server first.
        beforeTheCrop.run();
        // Passes the crop's result code and data back to the profile, as Android would on return.
        shadowOf(info).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return screen;
    }

    @Test
    public void aPickedPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
        Activity info = pickAndCrop(() -> { }).get();
        // The profile screen finishes after the upload.
        Await.until(info::isFinishing);

        String head = user("1001").get("head").getAsString();
        assertTrue(head, head.contains("/uploads/"));
        // The stub server holds the uploaded bytes under the returned head path.
        assertTrue(server.store().uploadedFile(head).length > 0);
        assertEquals(head, ReaderApplication.getInstance().getAccount().getMember().getHead());
    }

    @Test
    public void anAvatarUploadFailingAfterTheReaderLeftIsOnlyShown() throws Exception {
        // The server is stopped before the crop returns, so the upload fails.
        ActivityController<Activity> info = pickAndCrop(server::stop);
        // The profile is destroyed before the failure arrives.
        info.pause().stop().destroy();
        // The failure after the screen has gone only shows a toast.
        Await.until(() -> "更新头像失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
