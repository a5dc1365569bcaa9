/*
 * Drives the e-paper screens under Robolectric against the stub server that ServerRule runs around
 * each test. A test builds ColumnFragmentActivity or EpapaerActivity, then taps the date menu, the
 * page wheel, the article list and the history screen. It checks the intents those taps start, the
 * dialogs and the toasts. Loading runs asynchronously, so every step polls with Await.until.
 * awaitPage recognises a page by its content description. pickFromHistory hands the history
 * screen's result back to its caller by hand.
 */
package com.galvovex.product.digital.epaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.epaperhistory.bean.UserPaperPermission;
import com.galvovex.product.digital.epaperhistory.ui.HistoryEpaperActivity;
import com.galvovex.product.digital.permission.PaperPermissionHelper;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.view.WheelView;
import com.galvovex.product.welcome.ui.AppStarter;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EpaperScreensTest {
    /**
     * The rule wraps every test. Its store() is where a test seeds grants, such as grantPaper, and
     * reads back what the server recorded.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Style 102 as a tab: the newest issue as pages and as articles (a row opens its article), a past one from the history. */
    @Test
    public void showsTheNewestIssueItsArticlesAndAPastOne() {
        // A bare Column carrying only style 102 is enough for ColumnFragmentActivity to show the
        // e-paper as a tab. setup() takes the activity through create, start and resume before the
        // first wait.
        Column paper = new Column();
        paper.setColumnStyle(102);
        Activity tab = Robolectric.buildActivity(ColumnFragmentActivity.class, new Intent().putExtra("column", paper)).setup().get();
        // Page 0 of the newest issue is found by its content description once the pager has loaded
        // it.
        awaitPage(tab, 0, "01版 要闻");
        // The right-hand date label shows the issue date in dashed form, although the server works
        // with compact dates.
        assertEquals("2024-01-06", ((TextView) tab.findViewById(R.id.digital_right_date)).getText().toString());
        // l3 switches to the article list. The list fills asynchronously, so the test waits for an
        // article title rather than checking at once.
        tab.findViewById(R.id.l3).performClick();
        Await.until(() -> AppStarter.texts(tab.getWindow().getDecorView()).contains("马拉松赛鸣枪开跑"));
        ListView articles = (ListView) tab.findViewById(R.id.paper_list);
        articles.performItemClick(articles.getChildAt(1), 1, 1);  // row 0 is the page's heading
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent article = shadowOf(tab).getNextStartedActivity();
        assertEquals(9003, article.getIntExtra("news_id", 0));
        assertEquals("马拉松赛鸣枪开跑", article.getStringExtra("theTitle"));

        // The history texts come out flattened as a heading followed by paper name and date pairs.
        // Row 0 is therefore 示例日报 of 2024-01-05, which this call picks.
        assertEquals("[往期回顾, 示例日报, 2024-01-05, 示例日报, 2024-01-06, 示例晚报, 2024-01-05]", pickFromHistory(tab, 0));
        // After the pick the pager reloads with the chosen issue. Its second page, index 1, is 02版
        // 民生.
        awaitPage(tab, 1, "02版 民生");
    }

    /**
     * On its own screen (openColumn 102): a paid issue the reader has not paid for brings the purchase
     * dialog instead, whose buttons open the activate and buy pages; it shows once the server grants it.
     */
    @Test
    public void aPaidIssueNeedsThePermission() {
        // A signed-in member with uid 1001 is seeded under the login key for this site. The later
        // URLs take their uid and username from this entry.
        CacheManager.getInstance(ReaderApplication.getInstance()).put("login_siteID_" + ReaderApplication.siteId,
                "{\"code\":\"1\",\"member\":{\"uid\":\"1001\",\"userid\":\"50001\",\"username\":\"13800000001\"}}");
        Activity activity = Robolectric.buildActivity(EpapaerActivity.class).setup().get();
        // Row 2 is 示例晚报 of 2024-01-05, a paid issue that has not yet been granted to uid 1001.
        pickFromHistory(activity, 2);
        // The positive button leads to the activate page for the cached uid.
        assertEquals(ReaderApplication.getInstance().baseUrl + "colfees/activateApp.html?uid=1001", refusedThenOpen(activity, DialogInterface.BUTTON_POSITIVE));
        activity.findViewById(R.id.l3).performClick();  // the article list is refused too
        // The negative button leads to the order page. This dialog came from the article list
        // switch.
        assertEquals(ReaderApplication.getInstance().baseUrl + "colfees/choiceOrderApp.html?uid=1001", refusedThenOpen(activity, DialogInterface.BUTTON_NEGATIVE));
        // The article list stays empty because the refused issue never loads.
        assertEquals(0, ((ListView) activity.findViewById(R.id.paper_list)).getAdapter().getCount());

        // Once the grant is stored, a new activity is built so the permission check runs again
        // against it.
        server.store().grantPaper("1001", "示例晚报", "20240105");
        activity = Robolectric.buildActivity(EpapaerActivity.class).setup().get();
        pickFromHistory(activity, 2);
        awaitPage(activity, 0, "01版 晚报头条");
        // main_pay_btn opens ucIndex with the uid, site id and username all taken from the cached
        // login.
        activity.findViewById(R.id.main_pay_btn).performClick();
        assertEquals(ReaderApplication.getInstance().baseUrl + "ucmember/ucIndex.html?uid=1001&siteID=" + ReaderApplication.siteId
                + "&username=13800000001", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
    }

    /** Waits for the purchase dialog, taps a button; gives the page it opens in LinkWebViewActivity. */
    private static String refusedThenOpen(Activity activity, int button) {
        // The permission reply arrives asynchronously, so the test polls until a dialog exists and
        // is showing.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此报卡需付费后才能阅读", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Running the main looper lets the button's click work reach startActivity before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The page must open in LinkWebViewActivity. Its address travels in the URL extra.
        assertEquals(LinkWebViewActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("URL");
    }

    /**
     * The check on the server's getPaperPermission reply: every issue of a free paper (either date
     * form), of a paid one only the day granted to this reader; signed out, a paid issue only toasts.
     */
    @Test
    public void thePermissionOfFreeAndPaidPapers() {
        // uid 1001 is granted 示例晚报 for 20240105 only.
        server.store().grantPaper("1001", "示例晚报", "20240105");
        // The reply comes from the server's getPaperPermission endpoint, not from a hand-built
        // object.
        UserPaperPermission reader = permission("1001");
        assertTrue(PaperPermissionHelper.hasPermission(reader, "示例日报", "20240106"));
        // For the free paper the dashed date form is accepted as well as the compact one.
        assertTrue(PaperPermissionHelper.hasPermission(reader, "示例日报", "2024-01-05"));
        // Even the free paper is refused for 20231231. The date test below shows that day has no
        // issue.
        assertFalse(PaperPermissionHelper.hasPermission(reader, "示例日报", "20231231"));
        assertTrue(PaperPermissionHelper.hasPermission(reader, "示例晚报", "20240105"));
        // A paid paper is refused on any day other than the one granted.
        assertFalse(PaperPermissionHelper.hasPermission(reader, "示例晚报", "20240106"));
        // uid -1 holds no grants, so the paid issue is refused.
        assertFalse(PaperPermissionHelper.hasPermission(permission("-1"), "示例晚报", "20240105"));

        // No login is seeded in this test. Picking the paid row therefore shows a toast and opens
        // no purchase dialog.
        Activity activity = Robolectric.buildActivity(EpapaerActivity.class).setup().get();
        pickFromHistory(activity, 2);
        Await.until(() -> "没有账号信息无法激活或购买".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The request is asynchronous. body is a one-slot array so the anonymous callback can write
     * the reply into it. onFail records nothing, so only a successful reply ends the wait.
     */
    private static UserPaperPermission permission(String uid) {
        String[] body = new String[1];
        PostRequestClient.getInstance().request(ReaderApplication.serverUrl + "getPaperPermission?uid=" + uid, new ResponseCallback<String>() {
            public void onStart() {
            }

            public void onSuccess(String reply) {
                body[0] = reply;
            }

            public void onFail(String message) {
            }
        });
        Await.until(() -> body[0] != null);
        // Gson maps the raw reply straight onto UserPaperPermission.
        return new Gson().fromJson(body[0], UserPaperPermission.class);
    }

    /**
     * The date menu picks another issue (a day without one keeps it); the page wheel turns to page 2,
     * a tap opens its article; an issue from the history then opens on its first page.
     */
    @Test
    public void anIssueByDateItsPageAndArticleThenOneFromHistory() {
        Activity epaper = Robolectric.buildActivity(EpapaerActivity.class).setup().get();
        awaitPage(epaper, 0, "01版 要闻");
        // DatePicker months count from 0, so 2024, 0, 5 picks 2024-01-05.
        pickDate(epaper, 2024, 0, 5);
        // The issue of the 5th has 02版 民生 as its second page.
        awaitPage(epaper, 1, "02版 民生");
        Await.until(() -> epaper.findViewById(R.id.digital_progress).getVisibility() == View.GONE);  // the page menu has its pages
        assertEquals("2024-01-05", ((TextView) epaper.findViewById(R.id.digital_right_date)).getText().toString());

        // The left radio button opens the page menu, an AlertDialog that holds a WheelView.
        epaper.findViewById(R.id.digital_radiobtn_left).performClick();
        AlertDialog pages = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Idling lays out the dialog so the wheel's rows have a height before the scroll.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = (WheelView) pages.findViewById(R.id.wheel_view_wv);
        // Scrolling by the height of one row moves the selection from page 01 to page 02.
        wheel.scrollTo(0, ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP ends the gesture so the wheel settles on the row now in view. The 100 ms
        // idle that follows lets any work posted by the touch run.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Confirming moves the pager to item 1. The left number shows the page zero-padded, as 02.
        pages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) epaper.findViewById(R.id.paper_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("02", ((TextView) epaper.findViewById(R.id.digital_left_num)).getText().toString());

        ImageView page = (ImageView) pager.getChildAt(1);
        Await.until(() -> page.getDrawable() != null);
        // The point sits half way across the drawable and a fifth of the way down it. mapPoints
        // converts it from drawable coordinates into the view's coordinates, which the touch event
        // needs.
        float[] point = {page.getDrawable().getIntrinsicWidth() / 2f, page.getDrawable().getIntrinsicHeight() / 5f};
        page.getImageMatrix().mapPoints(point);
        t = SystemClock.uptimeMillis();
        // The tap opens the article whose area covers that point.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, point[0], point[1], 0));
        Intent article = shadowOf(epaper).getNextStartedActivity();
        assertEquals(9002, article.getIntExtra("news_id", 0));

        // Month 11 is December, so 2023-12-31 is picked, a day with no issue. The toast appears
        // and the date label keeps 2024-01-05.
        pickDate(epaper, 2023, 11, 31);
        Await.until(() -> "期次不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2024-01-05", ((TextView) epaper.findViewById(R.id.digital_right_date)).getText().toString());
        pickFromHistory(epaper, 1);  // another issue from the history opens on its first page
        // The issue in history row 1 has a single page, so an adapter count of 1 tells the test
        // the new issue has loaded.
        Await.until(() -> ((ViewPager) epaper.findViewById(R.id.paper_pager)).getAdapter().getCount() == 1);
        assertEquals("01", ((TextView) epaper.findViewById(R.id.digital_left_num)).getText().toString());
    }

    /**
     * The helper does not wait for anything after confirming. Each caller waits for the result it
     * expects.
     */
    private static void pickDate(Activity epaper, int year, int month, int day) {
        epaper.findViewById(R.id.digital_radiobtn_right).performClick();
        AlertDialog dates = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dates.findViewById(R.id.datepicker)).updateDate(year, month, day);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The pager can be null, or hold fewer children than index + 1, until the layout has loaded.
     * Both cases are checked before getChildAt.
     */
    private static void awaitPage(Activity activity, int index, String name) {
        Await.until(() -> {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.paper_pager);
            return pager != null && pager.getChildCount() > index && name.equals(pager.getChildAt(index).getContentDescription());
        });
    }

    /** Picks a row of the history, hands its result back; gives the history's texts. */
    private static String pickFromHistory(Activity activity, int row) {
        activity.findViewById(R.id.main_history_btn).performClick();
        // followTo gives the HistoryEpaperActivity that the button click started.
        Activity history = AppStarter.followTo(activity, HistoryEpaperActivity.class);
        ListView issues = (ListView) history.findViewById(R.id.history_list);
        // Waiting for all three issues keeps the captured texts and the row indices stable.
        Await.until(() -> issues.getAdapter().getCount() == 3);
        // The texts are captured before the pick, while the list is still on screen.
        String shown = AppStarter.texts(history.getWindow().getDecorView()).toString();
        // The item is clicked with a null view. row serves as both position and id.
        issues.performItemClick(null, row, row);
        // The history's result code and intent are delivered to the caller by hand. Without this
        // the e-paper screen would never learn which issue was picked.
        shadowOf(activity).receiveResult(history.getIntent(), shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        return shown;
    }
}
