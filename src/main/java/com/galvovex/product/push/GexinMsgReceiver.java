/*
 * Handles push broadcasts whose bundle carries an action code. Action 10001 brings a payload: when
 * the pushState preference is on, it reads a JSON title and news id and posts a notification whose
 * tap starts the ReceiveGeTuiData service with the raw data. Action 10002 brings a client id: it
 * builds a registration URL from the device's MAC address, the app id resource, the PUSH_APPID
 * manifest meta-data and that id. It sends that URL on a background thread at most once per 24
 * hours. The last successful send time is kept in the save_device_send_time preferences, which
 * onReceive and sendDevice share.
 */
package com.galvovex.product.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.download.HttpUtils;
import com.galvovex.product.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收个推的广播
 * 这里的处理逻辑为：  应用接收到广播之后，先获取 pushPrefs 的 pushState 值
 * 1、如果设置界面关闭了推送通知，透传消息不会在通知栏显示
 * 2、如果设置界面打开了推送通知，透传消息会在通知栏显示
 */
public class GexinMsgReceiver extends BroadcastReceiver {
    private String TAG = "GexinMsgReceiver";

    /**
     * Prefixed directly to "addAndroidGeTui" in the 10002 branch with nothing in between, so it
     * must already end with the separator that path needs. The 10002 branch sets it to the app's
     * server address (ReaderApplication.serverUrl).
     */
    static public String baseUrl = "";
    /**
     * Read from the PUSH_APPID meta-data in the 10002 branch. It stays null if the manifest has no
     * meta-data, and a null is joined into the URL as the text null.
     */
    public String geTuiAppId = null;
    /**
     * MAC address text from getMacAddress, or from WifiManager when that gives an empty string; it
     * may end up empty or null if neither source yields an address.
     */
    public String deviceId;
    public ApplicationInfo appInfo;
    private String appId;
    /**
     * Decided anew in every 10002 broadcast from the stored sendtime.
     */
    private boolean needSendDevice = false;

    private SharedPreferences pushPrefs;
    private SharedPreferences sendTimePrefs;
    /**
     * Set to true by the first non-empty payload and never reset here; it travels in the
     * notification bundle to ReceiveGeTuiData.
     */
    private boolean isFromGeTui = false;

    /**
     * Reads the MAC address from the wlan0 address file, then from eth0 if that gave nothing, and
     * returns it trimmed or as an empty string. Any exception is swallowed, and the value read so
     * far is returned trimmed.
     */
    public String getMacAddress() {
        String macSerial = "";
        try {
            if (new File("sys/class/net/wlan0/address").exists()) {
                FileInputStream fis = new FileInputStream("sys/class/net/wlan0/address");
                // A single read of up to 8192 bytes is taken as the whole file content.
                byte[] buffer = new byte[8192];
                int byteCount = fis.read(buffer);

                if (byteCount > 0) {
                    macSerial = new String(buffer, 0, byteCount, "utf-8");
                }
            }
            // Reached when wlan0's file is absent or empty. eth0 is opened directly, so if its
            // file is absent the catch is reached with macSerial still empty.
            if (macSerial.length() == 0) {
                FileInputStream fis = new FileInputStream("sys/class/net/eth0/address");
                byte[] buffer = new byte[8192];
                int byteCount = fis.read(buffer);

                if (byteCount > 0) {
                    macSerial = new String(buffer, 0, byteCount, "utf-8");
                }
            }
            if (macSerial.length() == 0) {
                return "";
            }
        } catch (Exception e) {
        }
        // trim strips surrounding whitespace, such as a trailing line break in the file's text.
        return macSerial.trim();
    }

    /**
     * Registers the device with the server on a background thread. Only a reply stores sendtime,
     * so a failed send is tried again with the next client id.
     */
    private void sendDevice(final String deviceUrl, final long nowTime) {
        // Copied to a final local so the thread writes to the preferences captured for this call,
        // even if a later onReceive reassigns the field.
        final SharedPreferences prefs = sendTimePrefs;
        new Thread() {
            @Override
            public void run() {
                String reply = new HttpUtils().getText(deviceUrl);
                LogUtil.logInfo(TAG, "addAndroidGeTui===" + reply);
                if (!reply.equals("")) {
                    // commit blocks until the value is written; this runs on the worker thread,
                    // not the thread that delivered the broadcast.
                    prefs.edit().putLong("sendtime", nowTime).commit();
                }
            }
        }.start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ReaderApplication app = (ReaderApplication) context.getApplicationContext();
        Bundle bundle = intent.getExtras();
        LogUtil.logVerbose("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        pushPrefs = context.getSharedPreferences("checkStateMsg", Context.MODE_PRIVATE);
        // A missing preference counts as on, so pushes are shown until the settings switch is
        // turned off.
        boolean pushState = pushPrefs.getBoolean("pushState", true);

        sendTimePrefs = context.getSharedPreferences("save_device_send_time", Context.MODE_PRIVATE);

        // Only 10001 and 10002 are handled; any other action code does nothing.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                LogUtil.logVerbose(TAG, "收到透传数据");
                // Returns before reading the payload, so with the switch off no notification is
                // built at all.
                if (!pushState) {
                    return;
                }
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decoded with the platform's default charset.
                    String data = new String(payload);
                    LogUtil.logInfo(TAG, "有消息推送===" + data);

                    LogUtil.logVerbose("GexinSdkDemo", "Got Payload:" + data);

                    String content = null;
                    String title = null;
                    int theNewsID = -1;

                    if (!data.equals("")) {
                        isFromGeTui = true;
                        JSONObject obj = null;
                        try {
                            // If the data is not a JSON object, title and content stay null and
                            // theNewsID stays -1, so the fallbacks below are set but no
                            // notification is posted.
                            obj = new JSONObject(data);
                            title = obj.optString("getui_title");
                            content = obj.optString("content");
                            // optInt returns 0 when the key is absent or not a number. So
                            // {"getui_title":"x"} gives theNewsID 0, passes the != -1 test, and
                            // posts a notification with id 0. Only a parse failure keeps -1.
                            theNewsID = obj.optInt("theNewsID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // optString returns an empty string rather than null for a missing key, so
                        // the trim test is what turns a missing title into the app name.
                        if (title == null || title.trim().equals(""))
                            title = context.getResources().getString(R.string.app_name_plus);

                        if (content == null || content.trim().equals(""))
                            content = context.getResources().getString(R.string.app_name_plus);

                        if (theNewsID != -1) {

                            NotificationManager newNMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            //将字段封装在bundle中发送到要启动的Service
                            Bundle donglbundle = new Bundle();
                            donglbundle.putBoolean("isFromGeTui", isFromGeTui);
                            donglbundle.putInt("theNewsID", theNewsID);
                            donglbundle.putString("getui_title", title);
                            donglbundle.putString("getuiData", data);
                            // The target is a Service, matching PendingIntent.getService below;
                            // the bundle carries the whole raw data for ReceiveGeTuiData to route
                            // on.
                            Intent intentActivity = new Intent(context, ReceiveGeTuiData.class);
                            intentActivity.putExtras(donglbundle);
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Using theNewsID as the request code keeps one PendingIntent per news
                            // id. FLAG_CANCEL_CURRENT replaces an earlier one for the same id, so
                            // a tap gets the latest extras. FLAG_IMMUTABLE meets newer Android
                            // versions' rule that a mutability flag be set.
                            PendingIntent pintent = PendingIntent.getService(context, theNewsID, intentActivity,
                                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            // The app name is the title and the push title is the text; the parsed
                            // content is not shown in this notification.
                            NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(context)
                                    .setLargeIcon(BitmapFactory.decodeResource(
                                            context.getResources(), R.drawable.icon))
                                    .setContentTitle(context.getResources().getString(R.string.app_name_plus))
                                    .setContentText(title);
                            // Both branches set the same small icon; only Lollipop and later also
                            // get the red accent color.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                noBuilder.setSmallIcon(R.drawable.icon);
                                noBuilder.setColor(context.getResources().getColor(R.color.red));
                            } else {
                                noBuilder.setSmallIcon(R.drawable.icon);
                            }
                            noBuilder.setTicker(context.getResources().getString(R.string.app_name_plus));
                            noBuilder.setWhen(System.currentTimeMillis());
                            noBuilder.setAutoCancel(true);

                            noBuilder.setContentIntent(pintent);

                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.setBigContentTitle(context.getResources().getString(R.string.app_name_plus));
                            bigTextStyle.bigText(title);

                            noBuilder.setStyle(bigTextStyle);
                            bigTextStyle.setBuilder(noBuilder);

                            /*设置通知重要程度*/
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // Maximum priority with an empty vibrate pattern; setDefaults
                                // below then requests the default vibration, sound and lights.
                                noBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                                noBuilder.setVibrate(new long[]{});
                            }
                            noBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND
                                    | NotificationCompat.DEFAULT_LIGHTS);
                            // The notification id is the news id, so a second push for the same
                            // news replaces the first instead of adding another.
                            newNMgr.notify(theNewsID, noBuilder.build());
                        }
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                LogUtil.logInfo(TAG, "广播接收者中的cid====" + cid);
                // 获取手机的deviceID
                deviceId = getMacAddress();
                if (deviceId.equals("")) {
                    WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // With no WifiManager or no connection info, deviceId stays empty.
                    WifiInfo wifiInfo = wifiMan == null ? null : wifiMan.getConnectionInfo();
                    String mac = null;
                    if (wifiInfo != null) {
                        mac = wifiInfo.getMacAddress();
                        deviceId = mac;
                    }
                    System.out.println("mac:" + mac);
                }
                //接口格式 http://ip:端口/用户标识/method=addAndroidGeTui&appID=&GeTuiAppId=&deviceID
                appId = context.getString(R.string.app_Id);

                try {
                    appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo.metaData != null) {
                        geTuiAppId = appInfo.metaData.getString("PUSH_APPID");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


                LogUtil.logInfo(TAG, "mac地址===" + deviceId);
                LogUtil.logInfo(TAG, "geTuiAppId===" + geTuiAppId);
                LogUtil.logInfo(TAG, "cid===" + cid);
                LogUtil.logInfo(TAG, "appID===" + appId);


                baseUrl = ReaderApplication.serverUrl;
                // Parameters are joined as given, in this order, after the method name
                // addAndroidGeTui; a null cid or geTuiAppId appears as the text null.
                String deviceUrl = baseUrl + "addAndroidGeTui"
                        + "?appID=" + appId
                        + "&GeTuiAppId=" + geTuiAppId
                        + "&deviceID=" + deviceId
                        + "&geTuiClientId=" + cid + "&pushLogo=file:///android_asset/icon.png";

                // 0 means no successful send has been stored yet.
                Long sendTime = sendTimePrefs.getLong("sendtime", 0);//上一次发送时间，默认0
                Long nowTime = System.currentTimeMillis();

                // 24 * 60 * 60 * 1000L is one day in milliseconds (86,400,000). With sendTime 0
                // the first test fails and the second passes, so the device is sent. With a send
                // three hours ago nothing is sent, and after 25 hours it is sent again. The two
                // tests cover every case, so needSendDevice is always set here.
                if (nowTime - sendTime < 24 * 60 * 60 * 1000L && sendTime != 0) {//如果差值在一天内
                    needSendDevice = false;//不需要发送
                } else if (nowTime - sendTime >= 24 * 60 * 60 * 1000L || sendTime == 0) {//每隔一天提交一次device
                    needSendDevice = true;//需要发送
                }

                LogUtil.logInfo("AAA", "AAA-isSendDevice:" + needSendDevice);
                if (needSendDevice) {
                    // sendtime is stored only after a non-empty reply, so the 24-hour wait starts
                    // from the last success, not the last attempt.
                    sendDevice(deviceUrl, nowTime);
                }

                break;

            default:
                break;
        }
    }
}
