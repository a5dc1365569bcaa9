package com.galvovex.product.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galvovex.product.Await;
import com.galvovex.product.ServerRule;
import com.google.gson.JsonObject;
import com.igexin.sdk.GTIntentService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void aPushedMessageBecomesANotificationThatOpensReceiveGeTuiData() {
        String payload = "{\"type\":4,\"theNewsID\":2001,\"getui_title\":\"快讯\",\"linkurl\":\"http://x/\"}";
        Intent push = new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes())
                .putExtra(GTIntentService.EXTRA_MESSAGE_ID, "m1");
        Robolectric.buildService(MyGetuiIntentService.class, push).create().startCommand(0, 1);

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(2001);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.galvovex.product.push.ReceiveGeTuiData", tap.getComponent().getClassName());
        assertEquals(payload, tap.getStringExtra("getuiData"));
        assertEquals(2001, tap.getIntExtra("theNewsID", 0));
        assertEquals("快讯", tap.getStringExtra("getui_title"));
        assertTrue(tap.getBooleanExtra("isFromGeTui", false));
    }

    @Test
    public void aClientIdIsRegisteredWithTheServerOncePerDay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(clientId("cid-1"));
        Await.until(() -> !server.store().records("pushClients").isEmpty());
        JsonObject client = server.store().records("pushClients").get(0);
        assertEquals("cid-1", client.get("geTuiClientId").getAsString());
        assertEquals("StandInPushApp", client.get("GeTuiAppId").getAsString());
        Await.until(() -> app.getSharedPreferences("save_device_send_time", 0).getLong("sendtime", 0) > 0);

        // Within a day of the last send nothing is sent.
        app.sendBroadcast(clientId("cid-2"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        List<JsonObject> clients = server.store().records("pushClients");
        assertEquals("cid-1", clients.get(0).get("geTuiClientId").getAsString());
    }

    private static Intent clientId(String cid) {
        return new Intent("com.igexin.sdk.action.StandInPushApp").putExtra("action", 10002).putExtra("clientid", cid);
    }
}
