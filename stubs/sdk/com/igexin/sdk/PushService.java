// Stand-in for the Getui push SDK's PushService (com.igexin.sdk), the service that runs the push channel.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.UUID;

/**
 * The push channel. There is no push server here: an intent that reaches this service with
 * extras (the GTIntentService EXTRA_* keys) is handed on, extras and all, to the callback service
 * registered with PushManager.registerPushIntentService. Started without extras (the channel
 * starts), it hands on this device's client id, made once and then kept, to that service and
 * broadcasts it to the app's receiver of com.igexin.sdk.action.&lt;PUSH_APPID&gt; (extras action
 * 10002 and clientid).
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            String cid = clientId();
            extras = new Bundle();
            extras.putString(GTIntentService.EXTRA_CLIENT_ID, cid);
            broadcastClientId(cid);
        }
        Class<? extends GTIntentService> target = PushManager.getInstance().getIntentServiceClass();
        if (target != null) {
            Intent forward = new Intent(this, target);
            forward.putExtras(extras);
            startService(forward);
        }
        return START_STICKY;
    }

    private String clientId() {
        SharedPreferences prefs = getSharedPreferences("igexin_push", MODE_PRIVATE);
        String cid = prefs.getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", cid).apply();
        }
        return cid;
    }

    private void broadcastClientId(String cid) {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            String appId = meta == null ? null : meta.getString("PUSH_APPID");
            if (appId != null) {
                sendBroadcast(new Intent("com.igexin.sdk.action." + appId).setPackage(getPackageName())
                        .putExtra("action", 10002).putExtra("clientid", cid));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no app to deliver to
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
