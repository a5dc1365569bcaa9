/*
 * Opens the ShareSDK one-key share panel and reports authorization and share results to the user.
 * A single shared instance holds the latest caller's context. ShareSDK calls onComplete, onError
 * and onCancel, which build a Message and post it through UIHandler to handleMessage.
 * handleMessage shows a toast for what 1 and a notification for what 2. showNotification schedules
 * a delayed what 3 message that removes that notification again.
 */
package com.galvovex.product.share;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.TaskSubmitUtil;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ShareSdkUtils implements PlatformActionListener, Handler.Callback {
    /**
     * Replaced on every getInstance call and read by handleMessage, the SDK callbacks and the
     * share panel, so these use whichever caller asked last.
     */
    private Context context;

    private static volatile ShareSdkUtils instance = null;

    private ShareSdkUtils() {

    }

    /**
     * SDK setup runs only here, so it happens once, when the first instance is created.
     */
    private ShareSdkUtils(Context context) {
        this.context = context;
        // 初始化SDK
        initShareSdk();
    }

    // 获取实例
    public static ShareSdkUtils getInstance(Context context) {
        // Double-checked locking on a volatile field. Each call hands its context to the
        // instance, so the panel and its callbacks use the screen that shares now.
        if (instance == null) {
            synchronized (ShareSdkUtils.class) {
                if (instance == null) {
                    instance = new ShareSdkUtils(context);
                }
            }
        }
        instance.context = context;
        return instance;
    }

    //ShareSDK初始化
    private void initShareSdk() {
        Platform[][] pList = {null};
        if(pList[0] == null || pList[0].length == 0){
            // Fetches the platform list on a background thread, keeping the call off the caller's
            // thread; the result is only stored in the local array.
            new Thread(){
                @Override
                public void run() {
                    pList[0] = ShareSDK.getPlatformList();
                }
            }.start();
        }

        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        if(platform != null){
            platform.SSOSetting(false);
        }
    }

    /**
     * Returns the external storage root when it is mounted, otherwise the app's internal files
     * directory.
     */
    public String getSavePath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist)
            sdDir = Environment.getExternalStorageDirectory(); // 获取SD卡根目录
        else {
            File filesDir = context.getApplicationContext()
                    .getFilesDir();
            return filesDir.getAbsolutePath();
        }

        return sdDir.toString();
    }

    public void reset() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        LogUtil.logInfo("ShareSDKUtils", "handleMessage()" + msg.toString());
        // Messages can arrive after a delay, so a missing context makes the handler skip all work.
        if (context == null) {
            return false;
        }
        String text = null;
        // what 1 shows msg.obj as a toast, what 2 shows an authorization result chosen by arg1 (1
        // success, 2 failure, 3 cancel) as a notification, and what 3 removes the notification
        // whose id is in arg1.
        switch (msg.what) {
            case 1: {
                // 成功或失败提示
                text = String.valueOf(msg.obj);
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
            break;
            case 2: {
                // 授权结果提示
                switch (msg.arg1) {
                    case 1: {
                        // 成功
                        text = context.getString(R.string.auth_success);
                        showNotification(2000, text);
                    }
                    break;
                    case 2: {
                        // 失败
                        String errorName = msg.obj.getClass().getSimpleName();
                        if ("WechatClientNotExistException".equals(errorName)
                                || "WechatTimelineNotSupportedException"
                                .equals(errorName)) {
                            text = "WechatClientNotExistException or WechatTimelineNotSupportedException";
                            showNotification(2000, text);
                        } else if ("GooglePlusClientNotExistException"
                                .equals(errorName)) {
                            text = "GooglePlusClientNotExistException";
                            showNotification(2000, text);
                        } else if ("QQClientNotExistException".equals(errorName)) {
                            text = "QQClientNotExistException";
                            showNotification(2000, text);
                        } else {
                            text = context.getString(R.string.auth_error);
                            showNotification(2000, text);
                        }
                    }
                    break;
                    case 3: {
                        // 取消
                        text = context.getString(R.string.auth_cancle);
                        showNotification(2000, text);
                    }
                    break;
                }
            }
            break;
            case 3: {
                // 关闭notification
                NotificationManager nm = (NotificationManager) msg.obj;
                if (nm != null) {
                    nm.cancel(msg.arg1);
                }
            }
            break;
        }
        // Returns false in every case, including after the message was handled.
        return false;
    }

    /**
     * 授权、分享取消
     */
    @Override
    public void onCancel(Platform platform, int action) {
        LogUtil.logInfo("ShareSDKUtils", "onCancel()" + platform.toString());
        Message msg = new Message();

        // Cancels of authorization or share leave what at 0, which handleMessage matches to no
        // case, so nothing is shown; other actions get an authorization-cancel notification.
        if (action != Platform.ACTION_AUTHORIZING && action != Platform.ACTION_SHARE) {
            msg.what = 2;
            msg.arg1 = 3;
            msg.arg2 = action;
            msg.obj = platform;

        }
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 授权、分享成功
     */
    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        LogUtil.logInfo("ShareSDKUtils", "onComplete()" + res.toString());
        Message msg = new Message();

        // Authorization and share successes become toasts (what 1); any other action becomes a
        // success notification (what 2, arg1 1).
        switch (action) {
            case Platform.ACTION_AUTHORIZING: {
                msg.what = 1;
                msg.obj = context
                        .getString(R.string.auth_success);
            }
            break;
            // 分享成功
            case Platform.ACTION_SHARE: {
                ((ReaderApplication) context.getApplicationContext()).taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.SHARE);
                msg.what = 1;
                msg.obj = context
                        .getString(R.string.share_success);

            }
            break;
            default: {
                msg.what = 2;
                msg.arg1 = 1;
                msg.arg2 = action;
                msg.obj = platform;

            }
            break;
        }
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 授权、分享失败
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        LogUtil.logInfo("ShareSDKUtils", "onError()" + t.toString());
        Message msg = new Message();

        // Authorization and share failures become toasts; other actions pass the Throwable on so
        // handleMessage can name the missing client.
        switch (action) {
            case Platform.ACTION_AUTHORIZING: {
                msg.what = 1;
                msg.obj = context.getString(R.string.auth_error);

            }
            break;
            case Platform.ACTION_SHARE: {
                // 分享失败
                msg.what = 1;
                msg.obj = context
                        .getString(R.string.share_error);
            }
            break;
            default: {
                msg.what = 2;
                msg.arg1 = 2;
                msg.arg2 = action;
                msg.obj = t;

            }
            break;
        }
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Posts a notification with a fixed id and, when cancelTime is positive, removes it after that
     * many milliseconds through a delayed what 3 message.
     */
    private void showNotification(long cancelTime, String text) {
        try {
            Context app = context.getApplicationContext();
            NotificationManager nm = (NotificationManager) app
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Using one id means each new notification replaces the previous one, and the delayed
            // cancel always targets the current one.
            final int id = 165191050;
            nm.cancel(id);

            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.icon, text,
                    when);
            PendingIntent.getActivity(app, 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(id, notification);

            if (cancelTime > 0) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = nm;
                msg.arg1 = id;
                UIHandler.sendMessageDelayed(msg, cancelTime, this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void shareContent(String title, String description, String date, String imageUrl, String shareText,String id, String tag) {
        // Passes a null platform, so no platform is fixed and the panel offers every configured
        // one.
        shareContentFull(title, description, date, imageUrl, shareText, null,id, tag);
    }

    /**
     * A null title returns silently. An empty title or the literal "null" shows a toast instead of
     * opening the panel. imageUrl is the picture shared with the link: a network address or a
     * local path; without one the app icon is shared.
     */
    public void shareContentFull(String title, String content, String date, String imageUrl, String shareText, String platform,String id, String tag) {
        if (title == null) {
            return;
        }
        // Default share text, used when content is null or empty.
        String text = "认识济宁从这里开始";
        if (!TextUtils.isEmpty(content)) {
            // Strips tags, keeps text up to and including the first "。", then removes line
            // separators, spaces and &nbsp;. Example: "<p>A B。C</p>" becomes "A B。C", then "A B。",
            // then "AB。".
            text = content.replaceAll("</?[^<]+>", "");  //剔除<html>的标签
            int pos = text.indexOf("。");
            if (pos > -1)
                text = text.substring(0, pos + 1);

            text = text.replaceAll(System.getProperty("line.separator"), "");
            text = text.replaceAll(" ", "");
            text = text.replaceAll("&nbsp;", "");

        }

        // A null link becomes "", so setTitleUrl, setUrl and chooserText never receive null.
        if (shareText == null)
            shareText = "";
        if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase("null")) {
            OnekeyShare oks = new OnekeyShare();
            // 指定分享平台
            if (!StringUtils.isBlank(platform))
                oks.setPlatform(platform);
            // title标题
            if (!TextUtils.isEmpty(title)) {
                oks.setTitle(title);
            }
            // titleUrl跳转链接
            oks.setTitleUrl(shareText);
            // url链接
            oks.setUrl(shareText);

            // text是分享文本
            if (!TextUtils.isEmpty(text)) {
                oks.setText(text);
            }

            // imagePath是图片的本地路径
            if (!TextUtils.isEmpty(imageUrl)
                    && !URLUtil.isNetworkUrl(imageUrl)) {
                oks.setImagePath(imageUrl);
            }

            // imageUrl是图片的网络路径
            if (!TextUtils.isEmpty(imageUrl)
                    && URLUtil.isNetworkUrl(imageUrl)) {
                oks.setImageUrl(imageUrl);
            }

            // Without any image, the launcher icon is written once as a PNG and shared from that
            // file.
            if (TextUtils.isEmpty(imageUrl)) {
                // URL图片地址和本地地址都不存在时，使用启动图标
                // 保存到本地文件
                // The launcher icon is used as the share image at
                // <savePath>//NewsClient/share_image/<app_name>share_icon.png.
                String path = getSavePath() + "//NewsClient/share_image/";
                String name = path + context.getResources().getString(R.string.app_name) + "share_icon" + ".png";
                File f = new File(path);
                f.mkdirs();
                f = new File(name);
                // An existing file is reused as it is, so the icon is encoded only on the first
                // share without an image.
                if (!f.exists()) {
                    try {
                        f.createNewFile();
                        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.icon);
                        FileOutputStream fOut = new FileOutputStream(f);
                        icon.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                oks.setImagePath(name);
            }
            if (!TextUtils.isEmpty(shareText) && URLUtil.isNetworkUrl(shareText)) {
                oks.setUrl(shareText);
            }
            Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_more);
            String label = context.getResources().getString(R.string.logo_share_more);
            // The extra "more" entry opens the system chooser with plain text made of the title, a
            // newline and the link.
            final String chooserText = title + "\n" + shareText;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                @SuppressLint("NewApi")
                public void onClick(View v) {
                    // 调用系统分享
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, chooserText);
                    intent.setType("text/plain");
                    context.startActivity(Intent.createChooser(intent, "分享到"));
                }
            };
            oks.setCustomerLogo(enableLogo, label, listener);

            final String url = shareText;
            // 重写分享过程回调
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {      //分享回调接口

                // Returns false only for Wechat, WechatMoments, QQ and QZone; these keep the text
                // set on the panel.
                private boolean isOtherPlatform(String pName) {
                    if ("Wechat".equals(pName))
                        return false;
                    if ("WechatMoments".equals(pName))
                        return false;
                    if (QQ.NAME.equals(pName))
                        return false;
                    if (QZone.NAME.equals(pName))
                        return false;
                    return true;
                }

                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // Each platform pick records a forward and a share for the item, but only when
                    // a non-blank id was given.
                    if (!StringUtils.isBlank(id)) {
                        EventSubmitUtil.getInstance(ReaderApplication.getInstance()).recordForward(id, tag);
                        CacheUtils.getInstance(ReaderApplication.getInstance()).recordShare(id, tag);
                    }

                    // 短信或邮件分享时去掉图片
                    if (ShortMessage.NAME.equals(platform.getName())) {
                        paramsToShare.setImageUrl(null);
                    } else if (Email.NAME.equals(platform.getName())) {
                        paramsToShare.setImageUrl(null);
                    }

                    // 判断不是微信、QQ、和QQ空间时
                    if (isOtherPlatform(platform.getName())) {
                        if (SinaWeibo.NAME.equals(platform.getName())) {
                            paramsToShare.setText(title + " " + url);
                        } else {
                            paramsToShare.setText(title + " \n" + url);
                        }

                    }

                }
            });

            oks.setSilent(false);
            // Routes onComplete, onError and onCancel for this share to the shared instance.
            oks.setCallback(this);
            oks.show(context);
        } else {
            // Reached for an empty title or the text "null" in any letter case.
            Toast.makeText(this.context, "标题不能为空", Toast.LENGTH_SHORT).show();
        }
    }

}
