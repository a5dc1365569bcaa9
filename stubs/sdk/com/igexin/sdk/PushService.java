// Stand-in for the Getui push SDK's PushService (com.igexin.sdk), the service that runs the push channel.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push channel. There is no push server here: an intent that reaches this service with
 * extras (the GTIntentService EXTRA_* keys) is handed on, extras and all, to the callback service
 * registered with PushManager.registerPushIntentService.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Class<? extends GTIntentService> target = PushManager.getInstance().getIntentServiceClass();
        if (target != null && intent != null && intent.getExtras() != null) {
            Intent forward = new Intent(this, target);
            forward.putExtras(intent.getExtras());
            startService(forward);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
