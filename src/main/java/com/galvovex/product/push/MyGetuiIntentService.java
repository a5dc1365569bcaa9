/*
 * Receives Getui SDK callbacks as a GTIntentService; every callback except onReceiveMessageData
 * only logs or does nothing. onReceiveMessageData checks the same pushState switch as
 * GexinMsgReceiver and parses the payload JSON for title, content and news id. It then posts a
 * notification whose tap starts ReceiveGeTuiData with the raw data. On Android O and later it
 * builds through a notification channel named after the push; earlier versions use
 * NotificationCompat.
 */
package com.galvovex.product.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.galvovex.product.R;
import com.galvovex.product.util.LogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGetuiIntentService extends GTIntentService {

    /**
     * Rebuilt for each message that posts a notification; only the latest one is kept.
     */
    private Notification notification;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.logDebug("GTIntentService", "onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.logDebug("GTIntentService", "onReceiveClientId -> clientid = " + clientid);

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {

        LogUtil.logDebug("GTIntentService", "onReceiveMessageData -> msg = " + message.getMessageId() + " " + message.getPayloadId() + " " + message.getTaskId());

        // As in GexinMsgReceiver, a message is dropped while the settings switch is off.
        if (!context.getSharedPreferences("checkStateMsg", Context.MODE_PRIVATE).getBoolean("pushState", true)) {
            return;
        }
        // A null payload ends the method without a notification.
        byte[] payload = message.getPayload();
        if (payload != null){
            String data = new String(payload);
            LogUtil.logInfo("GTIntentService","有消息推送===" + data);
            LogUtil.logVerbose("GexinSdkDemo", "Got Payload:" + data);

            String content = null;
            String title = null;
            int theNewsID = -1;

            if (!data.equals("")) {
                // Set true here and never reset; its value goes into the bundle for
                // ReceiveGeTuiData.
                isFromGeTui = true;
                JSONObject obj = null;
                try {
                    // On a parse failure theNewsID stays -1 and nothing is posted. Valid JSON
                    // without theNewsID gives 0 from optInt, which still posts.
                    obj = new JSONObject(data);
                    title = obj.optString("getui_title");
                    content = obj.optString("content");
                    theNewsID = obj.optInt("theNewsID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (title == null || title.trim().equals("")) {
                    title = context.getResources().getString(R.string.app_name_plus);
                }

                if (content == null || content.trim().equals("")) {
                    content = context.getResources().getString(R.string.app_name_plus);
                }

                if (theNewsID != -1) {

                    NotificationManager newNMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    //将字段封装在bundle中发送到要启动的Service
                    Bundle donglbundle = new Bundle();
                    donglbundle.putBoolean("isFromGeTui", isFromGeTui);
                    donglbundle.putInt("theNewsID", theNewsID);
                    donglbundle.putString("getui_title", title);
                    donglbundle.putString("getuiData", data);
                    Intent intentActivity = new Intent(context, ReceiveGeTuiData.class);
                    intentActivity.putExtras(donglbundle);
                    intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The request code and notification id are both the news id, so pushes for
                    // different news keep separate taps, and a repeat for the same news replaces
                    // the earlier one.
                    PendingIntent pintent = PendingIntent.getService(context, theNewsID, intentActivity,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // One channel per news id, named with the push title and given default
                    // importance; each new id adds another channel to the app's notification
                    // settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        NotificationChannel channel = new NotificationChannel(theNewsID+"", title, importance);
                        newNMgr.createNotificationChannel(channel);
                        notification = new Notification.Builder(context)
                                .setChannelId(theNewsID+"")
                                .setContentTitle(title)
                                .setContentText(content)
                                .setSmallIcon(R.drawable.icon)
                                .setAutoCancel(true)
                                .setContentIntent(pintent)
                                .build();
                    } else {
                        // Marked ongoing, so it cannot be swiped away, and auto-cancelled, so a
                        // tap removes it.
                        notification = new NotificationCompat.Builder(context)
                                .setContentTitle(title)
                                .setContentText(content)
                                .setSmallIcon(R.drawable.icon)
                                .setOngoing(true)
                                .setAutoCancel(true)
                                .setContentIntent(pintent)
                                .build();
                    }
                    newNMgr.notify(theNewsID, notification);
                }
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.logDebug("GTIntentService", "onReceiveOnlineState -> online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtil.logDebug("GTIntentService", "onReceiveCommandResult -> cmdMessage = " + cmdMessage.getAction());
    }

    /**
     * Left empty: arrivals of SDK notification messages get no handling here.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    /**
     * Left empty: taps on SDK notification messages are not handled here; taps on the
     * notifications built above go to ReceiveGeTuiData.
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
    private boolean isFromGeTui = false;

}
