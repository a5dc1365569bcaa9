/*
 * Robolectric tests that launch the app from a cold start against the ServerRule server and check
 * what each screen shows. The first test covers the whole first start: the privacy dialog and its
 * protocol link, the permission request, the HelpActivity guide, goHome to leave it, and a
 * HomeActivity whose column tabs and article rows are checked against the server Store's records.
 * The other two set the privacyPolicy preference before launch so the dialog is skipped, and one
 * stops and restarts the server to check the error layout and its retry. JUnit makes a new test
 * instance, and so a new ServerRule, for every test method, so a stop or restart in one test does
 * not carry into the next.
 */
package com.galvovex.product.welcome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.activity.HelpActivity;
import com.galvovex.product.home.ui.HomeActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.stubserver.Store;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The tests read this server's Store records to know which columns and articles to expect, and
     * stop and restart it to produce a failed and then a working load.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void firstStartGoesThroughPolicyPermissionsSplashAndGuideToTheServersChannels() {
        SplashActivity splash = AppStarter.launch().get();
        Dialog dialog = AppStarter.policyDialog();
        assertNotNull("the policy dialog shows on the first start", dialog);

        dialog.findViewById(R.id.tv_protocol_html).performClick();
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(LinkWebViewActivity.class.getName(), policy.getComponent().getClassName());
        // Only the suffix is checked, so the test holds whatever host and port the server runs on.
        assertTrue(policy.getStringExtra("URL").endsWith("other/protocol.html"));

        dialog.findViewById(R.id.ok).performClick();
        // A non-null last requested permission shows that tapping OK went on to a runtime
        // permission request.
        assertNotNull("permissions are asked for", shadowOf(splash).getLastRequestedPermission());
        AppStarter.grantRequestedPermissions(splash);

        Activity help = AppStarter.followTo(splash, HelpActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btnSplashSkip).getVisibility());
        Activity home = AppStarter.followTo(goHome(help), HomeActivity.class);
        Await.until(() -> AppStarter.firstList(home.getWindow().getDecorView()) != null);
        List<String> shown = AppStarter.texts(home.getWindow().getDecorView());
        for (JsonObject column : server.store().records(Store.COLUMNS)) {
            // Only top-level columns (parentColumnId 0) without a _loginOnly field are expected
            // among the home texts; a column with parentColumnId 3, or one carrying _loginOnly, is
            // not checked either way.
            if (column.get("parentColumnId").getAsInt() == 0 && !column.has("_loginOnly")) {
                // Passing shown.toString() as the message lists every visible text when a column
                // name is missing.
                assertTrue(shown.toString(), shown.contains(column.get("columnName").getAsString()));
            }
        }
        // The article rows are checked in a later condition than the column names, and one stored
        // title among the visible texts is enough to pass.
        Await.until(() -> {
            List<String> rows = AppStarter.texts(home.getWindow().getDecorView());
            boolean listsAnArticle = false;
            for (JsonObject article : server.store().records(Store.ARTICLES)) {
                listsAnArticle |= rows.contains(article.get("title").getAsString());
            }
            return listsAnArticle;
        });
    }

    @Test
    public void secondStartSkipsTheDialog() {
        // Setting isShowedPrivacyPolicy before launch is what makes this a second start; commit
        // writes synchronously, so the value is in place before SplashActivity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacyPolicy", 0).edit()
                .putBoolean("isShowedPrivacyPolicy", true).commit();
        SplashActivity splash = AppStarter.launch().get();
        assertNull(AppStarter.policyDialog());
        // Skipping the dialog does not skip the permission request.
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void serverDownShowsTheErrorAndRetryLoadsOnceItIsUp() throws Throwable {
        RuntimeEnvironment.getApplication().getSharedPreferences("privacyPolicy", 0).edit()
                .putBoolean("isShowedPrivacyPolicy", true).commit();
        // The server is stopped before launch so the splash's first load fails.
        server.stop();
        SplashActivity splash = AppStarter.launch().get();
        AppStarter.grantRequestedPermissions(splash);
        View error = splash.findViewById(R.id.layout_error);
        Await.until(() -> {
            // Robolectric records startService calls without running the service, so
            // runStartedServices is called on every check of the condition, not once.
            AppStarter.runStartedServices();
            return error.getVisibility() == View.VISIBLE;
        });

        server.restart();
        // With the server back up, the tap on the error layout is the retry.
        error.performClick();
        Await.until(() -> {
            AppStarter.runStartedServices();
            return splash.findViewById(R.id.btnSplashSkip).getVisibility() == View.VISIBLE;
        });
        assertFalse(error.getVisibility() == View.VISIBLE);
        // The loaded config's activity page, not its activity share link.
        assertTrue(ReaderApplication.getInstance().activityUrl, ReaderApplication.getInstance().activityUrl.endsWith("/other/activity.html"));
    }

    /** Turns to the guide's last page and taps its enter button. */
    static Activity goHome(Activity help) {
        // Shows the guide's last page and taps every help_enter that is visible in the pager's
        // child views, then returns the same activity so the caller can pass it on to followTo.
        ViewPager pager = help.findViewById(R.id.help_pager);
        // false jumps without the smooth scroll, so no animation needs to finish before the last
        // page is in place.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // Idling the main looper lets the pager lay out the page it jumped to, so its child views
        // exist before the loop below.
        shadowOf(Looper.getMainLooper()).idle();
        // A ViewPager holds child views only for the pages kept around the current one, so the
        // visible help_enter is looked for among those children and not by page index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.help_enter);
            if (enter.getVisibility() == View.VISIBLE) {
                enter.performClick();
            }
        }
        return help;
    }
}
