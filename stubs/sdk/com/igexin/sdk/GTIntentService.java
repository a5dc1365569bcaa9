// Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk), the app's push callback service.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Base of the app's push callback service. Each start command carries its event in extras: a
 * client id (EXTRA_CLIENT_ID) goes to onReceiveClientId, a pass-through message (EXTRA_PAYLOAD
 * bytes with EXTRA_MESSAGE_ID, EXTRA_TASK_ID, EXTRA_PAYLOAD_ID) goes to onReceiveMessageData.
 * Like an IntentService, it handles the intent and then stops itself for that start id.
 */
public abstract class GTIntentService extends Service {

    /** String: the client id the push channel assigned to this device. */
    public static final String EXTRA_CLIENT_ID = "clientid";
    /** byte[]: the pass-through message payload. */
    public static final String EXTRA_PAYLOAD = "payload";
    /** String: the message id of a pass-through message. */
    public static final String EXTRA_MESSAGE_ID = "messageid";
    /** String: the task id of a pass-through message. */
    public static final String EXTRA_TASK_ID = "taskid";
    /** String: the payload id of a pass-through message. */
    public static final String EXTRA_PAYLOAD_ID = "payloadid";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        if (intent.hasExtra(EXTRA_PAYLOAD)) {
            GTTransmitMessage message = new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD),
                    intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getStringExtra(EXTRA_TASK_ID),
                    intent.getStringExtra(EXTRA_PAYLOAD_ID));
            onReceiveMessageData(this, message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * In this stub, onStartCommand reaches only onReceiveClientId and onReceiveMessageData. It
     * never calls onReceiveServicePid, onReceiveOnlineState, onReceiveCommandResult or the two
     * notification callbacks, whereas the Getui SDK also reports the service pid, the online
     * state, command results and notifications through them.
     */
    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);
}
