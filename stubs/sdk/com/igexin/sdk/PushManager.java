// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no registry serves.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Entry point of the push SDK. It keeps the app's push service and callback service; the push
 * service hands what reaches it to the callback service (see PushService).
 */
public class PushManager {

    private static final PushManager instance = new PushManager();

    private Class<? extends Service> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Keeps the app's push service class and starts it, as the SDK starts its push channel.
     */
    public void initialize(Context context, Class<? extends Service> serviceClass) {
        pushServiceClass = serviceClass;
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * Keeps the service that receives client ids and pass-through messages.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
    }

    Class<? extends GTIntentService> getIntentServiceClass() {
        return intentServiceClass;
    }
}
