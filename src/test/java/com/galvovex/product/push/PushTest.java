/*
 * Covers the push path from payload to screen. MyGetuiIntentService and MyPushService turn a
 * payload into a notification whose tap intent targets ReceiveGeTuiData. ReceiveGeTuiData parses
 * the "getuiData" JSON and picks an activity by its type field, or starts the app at
 * SplashActivity when no task is running. Other tests check client-id registration with the
 * server, throttled by the "sendtime" preference, and the settings switch that stops push and
 * starts it again. The helpers push, notified, opened and clientId build the intents each step
 * expects.
 */
package com.galvovex.product.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.home.ui.HomeActivity;
import com.galvovex.product.home.ui.XHSpecialActivity;
import com.galvovex.product.memberCenter.ui.SettingActivity;
import com.galvovex.product.newsdetail.ImageViewActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.welcome.ui.AppStarter;
import com.galvovex.product.welcome.ui.SplashActivity;
import com.google.gson.JsonObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aPushedMessageBecomesANotificationThatOpensReceiveGeTuiData() {
        // Type 4 carries a link. theNewsID 2001 is also the notification id looked up below.
        String payload = "{\"type\":4,\"theNewsID\":2001,\"getui_title\":\"快讯\",\"linkurl\":\"http://x/\"}";
        Intent push = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes())
                .putExtra(GTIntentService.EXTRA_MESSAGE_ID, "m1");
        // Runs the service's handling of this one message within the test thread.
        Robolectric.buildService(MyGetuiIntentService.class, push).create().startCommand(0, 1);

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(2001);
        // The intent saved in the notification's PendingIntent, which is what a tap would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.galvovex.product.push.ReceiveGeTuiData", tap.getComponent().getClassName());
        // The whole payload is forwarded unchanged, so ReceiveGeTuiData parses it again itself.
        assertEquals(payload, tap.getStringExtra("getuiData"));
        assertEquals(2001, tap.getIntExtra("theNewsID", 0));
        assertEquals("快讯", tap.getStringExtra("getui_title"));
        assertTrue(tap.getBooleanExtra("isFromGeTui", false));
    }

    @Test
    public void aClientIdIsRegisteredWithTheServerOncePerDay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Initialising the SDK makes it deliver a client id, which the app then sends to the
        // server.
        PushManager.getInstance().initialize(app, MyPushService.class);  // the SDK starts and gives its client id
        AppStarter.runStartedServices();
        Await.until(() -> !server.store().records("pushClients").isEmpty());
        JsonObject client = server.store().records("pushClients").get(0);
        String cid = client.get("geTuiClientId").getAsString();
        assertFalse(cid.isEmpty());
        // The app id the server record must carry next to the client id.
        assertEquals("StandInPushApp", client.get("GeTuiAppId").getAsString());
        // sendtime is written after a send; the later broadcasts are judged against it.
        Await.until(() -> app.getSharedPreferences("save_device_send_time", 0).getLong("sendtime", 0) > 0);

        // Within a day of the last send nothing is sent.
        app.sendBroadcast(clientId("cid-2"));
        // Idling the main looper and sleeping gives any send time to happen. A wait can't prove
        // that nothing was sent, so the record is checked afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        List<JsonObject> clients = server.store().records("pushClients");
        // The newest record is still the first client id, so cid-2 was not sent within the day.
        assertEquals(cid, clients.get(0).get("geTuiClientId").getAsString());

        // A day after the last send the next client id goes out again.
        app.getSharedPreferences("save_device_send_time", 0).edit()
                .putLong("sendtime", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit();
        app.sendBroadcast(clientId("cid-3"));
        Await.until(() -> "cid-3".equals(server.store().records("pushClients").get(0).get("geTuiClientId").getAsString()));
    }

    /** The app is not running: the tap starts it at the splash, which hands the item to home, which opens it. */
    @Test
    public void aTappedPushStartsTheAppAndOpensItsArticle() {
        Context app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().registerPushIntentService(app, MyGetuiIntentService.class);
        // Type 0 with id 1001. notified returns the intent the resulting notification would start.
        Intent tap = notified(app, "{\"type\":0,\"theNewsID\":1001,\"getui_title\":\"地铁\"}", 1001);

        // This test sets no app task, so the service treats the app as not running and starts
        // SplashActivity.
        Robolectric.buildService(ReceiveGeTuiData.class, tap).create().startCommand(0, 1);
        Intent splash = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The privacy flag and the help flag are both set before the splash screen is built.
        app.getSharedPreferences("privacyPolicy", 0).edit().putBoolean("isShowedPrivacyPolicy", true).commit();
        DeviceUtils.shouldShowHelp(app, true);  // the guide was seen
        Activity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        AppStarter.grantRequestedPermissions(splashScreen);
        // Follows the activities each screen starts in turn, from splash to home to the article.
        Activity home = AppStarter.followTo(splashScreen, HomeActivity.class);
        Activity article = AppStarter.followTo(home, NewsDetailService.NewsDetailActivity.class);
        assertEquals(1001, article.getIntent().getIntExtra("news_id", 0));
    }

    /** While the app runs, the push type picks the screen and its extras. */
    @Test
    public void eachPushTypeOpensItsScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // A single app task with numActivities 1 makes the service see the app as running, so it
        // opens the target screen directly instead of the splash.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.numActivities = 1;
        ReflectionHelpers.setField(Shadow.extract(task), "recentTaskInfo", info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));

        // The payloads below are written with unquoted keys and single quotes.
        Intent link = opened(app, "{type:4,theNewsID:7,linkurl:'http://x/'}", LinkWebViewActivity.class);
        assertEquals("http://x/", link.getStringExtra("URL"));
        assertEquals(7, opened(app, "{type:1,theNewsID:7}", ImageViewActivity.class).getIntExtra("news_id", 0));
        // A numeric linkID of 30 arrives as the string extra "specialnodeid".
        assertEquals("30", opened(app, "{type:3,theNewsID:7,linkID:30}", XHSpecialActivity.class).getStringExtra("specialnodeid"));
        // Type 6 builds a SeeLiving whose fileId is the linkID, passed as a serializable extra.
        SeeLiving live = (SeeLiving) opened(app, "{type:6,theNewsID:7,linkID:'40',getui_title:'直播'}",
                LivingListItemDetailActivity.class).getSerializableExtra("seeLiving");
        assertEquals("40", live.fileId);
        // For type 2 the title travels as "theTitle".
        assertEquals("t", opened(app, "{type:2,theNewsID:7,getui_title:'t'}", NewsDetailService.NewsDetailActivity.class)
                .getStringExtra("theTitle"));

        // Data that is not JSON, or none, opens nothing.
        for (Intent broken : new Intent[]{new Intent(app, ReceiveGeTuiData.class).putExtra("getuiData", "快讯"),
                new Intent(app, ReceiveGeTuiData.class).putExtra("isFromGeTui", true)}) {
            // The first intent carries data that isn't JSON; the second has the flag but no data.
            // Neither may start an activity.
            Robolectric.buildService(ReceiveGeTuiData.class, broken).create().startCommand(0, 1);
            assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
        }
    }

    /** Off in settings, a pushed message shows nothing; back on, push starts again and messages show. */
    @Test
    public void theSettingsSwitchTurnsPushesOffAndOn() {
        Context app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().registerPushIntentService(app, MyGetuiIntentService.class);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View pushSwitch = settings.findViewById(R.id.setting_push_switch);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first click turns push off.
        pushSwitch.performClick();
        push(app, "{theNewsID:11,getui_title:'a'}");
        // With push off, a message gives no notification under its theNewsID.
        assertNull(shadowOf(nm).getNotification(11));

        pushSwitch.performClick();
        // Switching push back on starts MyPushService.
        Intent channel = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(MyPushService.class.getName(), channel.getComponent().getClassName());
        push(app, "{theNewsID:12,getui_title:'b'}");
        assertNotNull(shadowOf(nm).getNotification(12));
    }

    /** A message handed to the push channel, as the SDK receives it. */
    private static void push(Context app, String payload) {
        // Builds the message the way the SDK hands it over: payload bytes plus a message id.
        Intent message = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes())
                .putExtra(GTIntentService.EXTRA_MESSAGE_ID, "m");
        Robolectric.buildService(MyPushService.class, message).create().startCommand(0, 1);
        AppStarter.runStartedServices();
    }

    /** The intent the message's notification starts when tapped. */
    private static Intent notified(Context app, String payload, int id) {
        // Pushes the payload, then reads the tap intent of the notification posted under the given
        // id.
        push(app, payload);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }

    private static Intent opened(Context app, String payload, Class<?> screen) {
        // The same extras a notification's tap intent carries: the isFromGeTui flag and the raw
        // payload under "getuiData".
        Intent tap = new Intent(app, ReceiveGeTuiData.class).putExtra("isFromGeTui", true).putExtra("getuiData", payload);
        Robolectric.buildService(ReceiveGeTuiData.class, tap).create().startCommand(0, 1);
        // getNextStartedActivity consumes the intent it returns, so each call sees only what this
        // open started.
        Intent started = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static Intent clientId(String cid) {
        // Action 10002 with a clientid extra; the broadcast action carries the app id.
        return new Intent("com.igexin.sdk.action.StandInPushApp").putExtra("action", 10002).putExtra("clientid", cid);
    }
}
