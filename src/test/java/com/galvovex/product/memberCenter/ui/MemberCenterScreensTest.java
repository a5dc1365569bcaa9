/*
 * Robolectric tests that drive a signed-in reader's member centre through the real screens against
 * a stub server, and check where the settings screen stores each choice. The static helpers form a
 * path: home() launches the app to the home list, memberTab() switches to the last tab, open()
 * taps a named menu entry, and next() builds whatever activity that tap started. Each helper
 * expects the one before it to have run. Started intents are taken off the home activity's shadow
 * queue one at a time, so every tap must be followed at once by its read. MemberJobsTest reuses
 * these helpers as static imports.
 */
package com.galvovex.product.memberCenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.newsdetail.ArticleScreensTest;
import com.galvovex.product.newsdetail.DetailVideoActivity;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.home.ui.HomeActivity;
import com.galvovex.product.home.ui.HomeServiceWebViewActivity;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.product.zxing.MipcaActivityCapture;
import com.galvovex.stubserver.Store;
import com.google.gson.JsonObject;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MemberCenterScreensTest {
    /**
     * Each test gets the stub server and its Store through this rule; the tests post to it, wait
     * on its records and read users' scores from it.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** A second start of the app, up to the home screen's first list. */
    static Activity home() {
        ReaderApplication app = ReaderApplication.getInstance();
        // commit() writes synchronously, so the flag is already stored when the splash screen
        // starts a few lines below.
        app.getSharedPreferences("privacyPolicy", 0).edit().putBoolean("isShowedPrivacyPolicy", true).commit();
        DeviceUtils.shouldShowHelp(app, true);
        Activity splash = AppStarter.launch().get();
        AppStarter.grantRequestedPermissions(splash);
        Activity home = AppStarter.followTo(splash, HomeActivity.class);
        // Returns only once the home screen has a list in its view tree, so callers can read rows
        // without waiting again.
        Await.until(() -> AppStarter.firstList(home.getWindow().getDecorView()) != null);
        return home;
    }

    /** Chooses the home screen's last tab, the member centre ("我的", style 218). */
    static Activity memberTab(Activity home) {
        ViewGroup tabs = home.findViewById(R.id.home_tab_bar);
        // The member centre is taken to be the tab bar's last child, so a tab added after it would
        // make this click open another screen.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // The first menu group appearing is the sign that the member tab has inflated its menu.
        Await.until(() -> home.findViewById(R.id.membercenter_group1) != null);
        return home;
    }

    static void awaitText(Activity screen, String text) {
        // contains() runs on the list of gathered texts, so the text must equal one view's whole
        // text, not just part of it.
        Await.until(() -> AppStarter.texts(screen.getWindow().getDecorView()).contains(text));
    }

    /** Taps the member-centre entry of that name and opens the screen it starts. */
    static Activity open(Activity home, String name) throws Exception {
        // Searches the four groups in screen order and stops at the first item whose column name
        // matches, so a name listed twice opens the earlier entry. Every item must be a Column, or
        // the cast fails.
        for (int group : new int[]{R.id.membercenter_group1, R.id.membercenter_group2,
                R.id.membercenter_group3, R.id.membercenter_group4}) {
            AdapterView<?> list = home.findViewById(group);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(((Column) list.getAdapter().getItem(i)).getColumnName())) {
                    // Clicks position i with id i and no view, which goes through the list's
                    // item-click listener. The started activity is then built at once by next().
                    list.performItemClick(null, i, i);
                    return next(home).get();
                }
            }
        }
        // Reached only when no group holds the name.
        throw new AssertionError("no entry " + name);
    }

    /** Builds the screen the activity started last, as Android would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static ActivityController<Activity> next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so a second call returns the
        // following one or null. With nothing started, started is null and the next line throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        // The class is found by reflection from the intent's component name, and the raw cast lets
        // one helper build any activity type. setup() takes it through create, start and resume
        // with that same intent.
        return Robolectric.buildActivity((Class) Class.forName(started.getComponent().getClassName()), started).setup();
    }

    static void post(String path, String form) {
        HashMap<String, String> params = new HashMap<>();
        // Splits a form such as a=1&b=2 into {a:1, b:2}. A pair without '=' throws
        // ArrayIndexOutOfBoundsException, a value holding '=' or '&' is cut at that sign, and a
        // repeated key keeps its last value.
        for (String pair : form.split("&")) {
            params.put(pair.split("=")[0], pair.split("=")[1]);
        }
        // The request goes to the server the app uses, with null as the third argument, so the
        // test learns of its arrival only through the store wait below.
        PostRequestClient.getInstance().post(ReaderApplication.serverUrl + path, params, null);
    }

    @Test
    public void eachMemberEntryOpensItsScreenWithTheReadersRecords() throws Exception {
        // signed in, as NewLoginActivity leaves it: the account cached and the flag set
        CacheManager.getInstance(ReaderApplication.getInstance()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"nickname\":\"示例用户\"},\"value\":{}}");
        ReaderApplication.isLogin = true;
        // what the reader did elsewhere in the app
        post("collect", "uid=1001&newsId=1001&state=1");
        post("follow", "userID=1001&authorID=1");
        post("joinActivity", "articleId=1401&userId=1001&name=张三&phone=13800000001");
        post("saveQa", "userID=1001&content=路灯不亮&title=路灯问题&groupID=1");
        post("discuss", "newsId=1001&content=我也这么想&userName=游客&parentID=6001");
        // The posts are sent without waiting, so the test holds here until the store's record
        // totals reach 6 and article 1001 has 4 comments; opening the screens sooner could show
        // partial lists.
        Store store = server.store();
        Await.until(() -> store.records(Store.JOINS).size() + store.records(Store.FOLLOWS).size()
                + store.records(Store.COLLECTIONS).size() + store.records(Store.SUBMISSIONS).size() == 6
                && store.commentCount(1001) == 4);

        Activity home = home();
        // Keeps the first text of the home list's second child; the reading history screen must
        // show that same text later.
        View row = AppStarter.firstList(home.getWindow().getDecorView()).getChildAt(1);
        String read = AppStarter.texts(row).get(0);
        row.performClick();
        // reading earns a point
        Await.until(() -> store.user("1001").get("score").getAsInt() == 121);
        memberTab(home);
        awaitText(home, "示例用户");
        awaitText(home, "121积分");
        // the menu of assets/membercenter.js: 4 in the grid, then 3, 4 and the rest in lists
        int[] sizes = {4, 3, 4, 3};
        int[] groups = {R.id.membercenter_group1, R.id.membercenter_group2, R.id.membercenter_group3, R.id.membercenter_group4};
        // Each group's adapter count is compared with sizes, 14 entries in all, so moving one item
        // between groups changes two counts.
        for (int i = 0; i < 4; i++) {
            assertEquals(sizes[i], ((AdapterView<?>) home.findViewById(groups[i])).getAdapter().getCount());
        }
        home.findViewById(R.id.invite).performClick();
        // Reading the started page's address here also takes that intent off the queue, so the
        // next open() gets its own screen.
        String invite = shadowOf(home).getNextStartedActivity().getStringExtra("URL");
        // The "\A" delimiter makes next() return the whole page as one token. The expected code is
        // the cached member's userid, 50001, not its uid, 1001.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(invite).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("邀请码：50001"));
        }

        Activity messages = open(home, "我的消息");
        assertTrue(MemberJobsTest.openFirst(messages, "游客：我也这么想").hasExtra("news_id"));
        ((ViewPager) messages.findViewById(R.id.viewpager)).setCurrentItem(1);
        // After the pager moves to its second page, the test waits for that page's item to appear.
        awaitText(messages, "新版本上线");
        assertEquals(1001, MemberJobsTest.openFirst(open(home, "我的收藏"), "示例城地铁三号线年内开通").getIntExtra("news_id", 0));
        Intent room = MemberJobsTest.openFirst(open(home, "我的评论"), "起点好热闹。");  // on a live room: the room
        assertEquals("5001", ((SeeLiving) room.getSerializableExtra("seeLiving")).fileId);
        Activity history = open(home, "阅读历史");
        // This check depends on the row clicked on the home screen at the start of the test.
        awaitText(history, read);
        // row() finds the entry by its title rather than by its position.
        ArticleScreensTest.row(AppStarter.firstList(history.getWindow().getDecorView()), read).performClick();
        assertEquals(DetailVideoActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MemberJobsTest.openFirst(open(home, "我的关注"), "李记者").hasExtra("current_focus_data"));
        assertTrue(MemberJobsTest.openFirst(open(home, "我的问政"), "路灯问题").hasExtra("askGovBean"));
        assertEquals(1401, MemberJobsTest.openFirst(open(home, "我的活动"), "亲子植树活动报名").getIntExtra("news_id", 0));
        Activity questions = open(home, "我的问答");
        ((ViewPager) questions.findViewById(R.id.viewpager)).setCurrentItem(1);
        awaitText(questions, "三号线周末运营到几点？");
        awaitText(open(home, "离线下载"), "要闻");
        Activity about = open(home, "关于我们");
        awaitText(about, "版本 1.0");
        about.findViewById(R.id.about_icon).performClick();
        // Building the started screen checks that its class can be created, not only that the
        // intent names it.
        assertEquals(CoverNewsActivity.class.getName(), next(about).get().getClass().getName());

        Activity feedback = open(home, "意见反馈");
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("字体太小");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // The feedback screen finishing is the signal that the submit is done; only then is the
        // record read from the store.
        Await.until(feedback::isFinishing);
        JsonObject sent = store.records(Store.FEEDBACKS).get(0);
        assertEquals("字体太小", sent.get("content").getAsString());
        // userID is the cached member's uid, 1001, so the form took it from the login cache.
        assertEquals("1001", sent.get("userID").getAsString());

        assertEquals(MipcaActivityCapture.class, open(home, "扫一扫").getClass());
        Activity invitePage = open(home, "邀请好友");
        assertEquals(HomeServiceWebViewActivity.class, invitePage.getClass());
        invitePage.findViewById(R.id.btn_share).performClick();  // the invitation link, shared: the share task's points
        Await.until(() -> ShadowToast.showedToast("分享成功!奖励3积分"));
    }

    @Test
    public void settingsKeepEachChoiceWhereTheAppReadsIt() {
        ReaderApplication app = ReaderApplication.getInstance();
        // Built alone, without the home screen. Each switch click flips one setting from its
        // starting state.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_push_switch).performClick();
        settings.findViewById(R.id.setting_night_switch).performClick();
        settings.findViewById(R.id.setting_image_switch).performClick();

        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the check. For example, pushState defaults to true here and must read
        // false.
        assertFalse(app.getSharedPreferences("checkStateMsg", 0).getBoolean("pushState", true));
        assertTrue(app.isNightMode);
        assertTrue(app.getSharedPreferences("NightModeMsg", 0).getBoolean("nightState", false));
        assertTrue(app.appConfig.restrictImageLoading);

        settings.findViewById(R.id.setting_font_size_layout).performClick();
        // The font size choices are rows of the MaterialDialog's RecyclerView. The list is
        // measured and laid out by hand at 600 by 800, because without a layout it has no children
        // and getChildAt(2) would be null.
        RecyclerView sizes = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        sizes.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        sizes.layout(0, 0, 600, 800);
        sizes.getChildAt(2).performClick();  // 大
        shadowOf(Looper.getMainLooper()).idle();  // ButterKnife takes clicks again
        assertEquals("大", ((TextView) settings.findViewById(R.id.setting_font_size)).getText().toString());
        // the article page reads the size from both
        assertEquals(5, app.getSharedPreferences("readerMsg", 0).getInt("contentViewFontSize", 0));
        // The same choice is kept as the int 5 in readerMsg and as the string "5" in the cache;
        // the int default of 0 cannot pass by chance.
        assertEquals("5", CacheManager.getInstance(app).getAsString("detailFontSize_siteID_" + ReaderApplication.siteId));
    }
}
