/*
 * Started by the push notifications' PendingIntents, this Service decides where a tap leads and
 * then stops itself. If isAppRunning reports the app is not running, it hands every extra to
 * SplashActivity. Otherwise buildTargetIntent parses the getuiData JSON and picks an activity by
 * its type field, putting the ids each target reads into a new bundle. Each start ends in
 * stopSelf, whichever path is taken.
 */
package com.galvovex.product.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.AppStateManager;
import com.galvovex.product.home.ui.XHSpecialActivity;
import com.galvovex.product.newsdetail.ImageViewActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.ui.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息推送的接收
 */
public class ReceiveGeTuiData extends Service {

    private ReaderApplication app;
    private static final String TAG = ReceiveGeTuiData.class.getSimpleName();

    /**
     * Raw push JSON from the last buildTargetIntent call.
     */
    private String getuiData;
    private Intent splashIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logInfo(TAG,"onStartCommand-isAppOnForeground: "+ AppStateManager.getInstance().isAppOnForeground());
        // A null intent launches nothing; the service still stops below.
        if(intent!=null){
            app = (ReaderApplication) getApplicationContext();
            if(!app.isAppRunning(this)){
                //未打开应用时  1、点击通知跳转到SplashActivity
                splashIntent = new Intent(ReceiveGeTuiData.this, SplashActivity.class);
                // Every extra from the notification, including getuiData, is passed on unchanged.
                splashIntent.putExtras(intent.getExtras());
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(splashIntent);
                LogUtil.logInfo(TAG, ReceiveGeTuiData.class.getSimpleName()+"-onStartCommand-启动应用");
            }else{
                //已打开时  2、点击通知进入到需要跳转的页面
                Intent target = buildTargetIntent(intent);
                if (target != null) {
                    startActivity(target);
                }
                LogUtil.logInfo(TAG, ReceiveGeTuiData.class.getSimpleName()+"-onStartCommand-跳转到相应的页面");
            }
        }
        // Called on every path, so the service does not stay running between taps.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    //构建要跳转的页面
    private Intent buildTargetIntent(Intent intent){
        // optInt leaves 0 when type is missing, which falls through to the news detail branch.
        int type = 0;
        // Defaults to an empty string, which new JSONObject rejects, so missing data ends in the
        // catch.
        getuiData = intent.getExtras().getString("getuiData", "");//获取通知消息

        Intent intentActivity = null;
        Bundle donglbundle = new Bundle();
        // Only isFromGeTui is copied from the incoming extras; every other extra the target gets
        // is set below.
        donglbundle.putBoolean("isFromGeTui", intent.getExtras().getBoolean("isFromGeTui"));

        //根据type类型  进入不同的页面
        //getui_title 推送文本内容
        //theNewsID 新闻信息的ID
        //linkID 链接跳转相关的ID
        //url 链接跳转的网址
        try {
            JSONObject payload = new JSONObject(getuiData);
            type = payload.optInt("type");
            // A getInt or getString that throws comes after intentActivity is set. For example, a
            // type 4 push without linkurl still opens LinkWebViewActivity, with only theNewsID and
            // isFromGeTui in its extras.
            if(type==4){
                //网页系列
                intentActivity = new Intent(this, LinkWebViewActivity.class);
                donglbundle.putInt("theNewsID",payload.getInt("theNewsID"));
                donglbundle.putString("URL",payload.getString("linkurl"));
            }else if(type==1){
                //推图文
                intentActivity = new Intent(this, ImageViewActivity.class);
                donglbundle.putInt("news_id",payload.getInt("theNewsID"));
                donglbundle.putInt("column_id", 0);
                donglbundle.putInt("countPraise",0);
            }else if (type==3){
                //专题
                intentActivity = new Intent(this, XHSpecialActivity.class);
                // linkID is read as a number and passed on as text.
                donglbundle.putString("specialnodeid",payload.getInt("linkID")+"");
                donglbundle.putInt("newsid",payload.getInt("theNewsID"));
            }else if(type==6){
                //直播
                intentActivity = new Intent(this, LivingListItemDetailActivity.class);
                SeeLiving seeLiving =new SeeLiving();
                // Here linkID is read as a string; getString also accepts a number and returns its
                // text.
                seeLiving.fileId=payload.getString("linkID");
                seeLiving.title=payload.getString("getui_title");
                // optString gives an empty string when url or multimediaLink is missing.
                seeLiving.url=payload.optString("url");
                seeLiving.multimediaLink=payload.optString("multimediaLink");
                donglbundle.putSerializable("seeLiving",seeLiving);
                donglbundle.putInt("newsid",payload.getInt("theNewsID"));
            } else{
                //加载新闻详情
                intentActivity = new Intent(this, NewsDetailService.NewsDetailActivity.class);
                donglbundle.putInt("countPraise",0);
                donglbundle.putInt("news_id",payload.getInt("theNewsID"));
                donglbundle.putInt("column_id", 0);
                donglbundle.putString("theTitle",payload.getString("getui_title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Data that is no JSON object names no page, so nothing is opened.
        if (intentActivity == null) {
            return null;
        }
        intentActivity.putExtras(donglbundle);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service, which
        // has no task of its own.
        intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intentActivity;
    }
}
