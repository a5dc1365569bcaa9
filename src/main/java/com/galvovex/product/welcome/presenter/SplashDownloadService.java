/*
 * Loads the app's configuration at splash time and reports each stage to the caller's
 * ResultReceiver, every time with result code DownloadService and an int stored under
 * "DownloadProgress". With a network, the config is fetched through CacheManagerHolder and copied
 * onto ReaderApplication by applyConfig; ConfigFinished is sent, a new-template flag may be
 * cached, and the column-permission request then sends a second result. Without a network,
 * loadOfflineData rebuilds config and columns from the cache, and one result is sent. The receiver
 * field is set at the start of each intent and read by the async callbacks, so it must be set
 * before any request starts.
 */
package com.galvovex.product.welcome.presenter;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;

import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.cache.manager.CacheManagerHolder;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.util.JsonUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.beans.ColumnsResponse;
import com.galvovex.product.welcome.beans.ConfigResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashDownloadService extends IntentService
{
    /**
     * Application context taken in onCreate; used only for the network check in onHandleIntent.
     */
    private Context context;
    private ReaderApplication application = null;
    private ResultReceiver receiver = null;
    /**
     * Part of the cache key for the column list; starts at 0 and is not assigned anywhere else in
     * this class.
     */
    private long allColumnsId = 0;
    /**
     * Preferences file "weatherSp", emptied every time the service is created.
     */
    SharedPreferences weatherPreferences;

    public SplashDownloadService()
    {
        // Name given to the IntentService worker thread.
        super("SplashDownloadService");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        application = (ReaderApplication) getApplication();
        context = application.getApplicationContext();
        // Set before any intent is handled because loadAppConfig and the offline cache key
        // "cache_config_appID_" both read appId.
        ReaderApplication.appId = context.getString(R.string.app_Id);
        weatherPreferences = getSharedPreferences("weatherSp", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the file is already empty when the first intent is
        // handled.
        weatherPreferences.edit().clear().commit();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Every branch below ends in receiver.send, so an intent without a "receiver" extra fails
        // on the first report.
        receiver = intent.getParcelableExtra("receiver");
        if ((InfoHelper.checkNetWork(context)))
        {
            CacheManagerHolder.getInstance().loadAppConfig(ReaderApplication.appId,new ResponseCallback<String>(){

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String jsonStr) {
                    LogUtil.logInfo("SplashDownloadService","SplashDownloadService-loadAppConfig-"+jsonStr);
                    ConfigResponse configResponse = null;
                    if(null!=jsonStr){
                        configResponse = ConfigResponse.objectFromData(jsonStr);
                    }

                    // A null body and a body that does not parse are reported the same way, as
                    // ConfigDataError.
                    if ((jsonStr == null) || (configResponse == null))
                    {
                        Bundle resultData = new Bundle();
                        resultData.putInt("DownloadProgress", SplashPresenterImpl.ConfigDataError);
                        receiver.send(SplashPresenterImpl.DownloadService, resultData);
                    } else {
                        // applyConfig runs before ConfigFinished is sent, so the ReaderApplication
                        // fields and siteId are already set when the caller reacts.
                        applyConfig(configResponse);
                        //告诉UI界面，这个整个核心数据加载完毕，成功！！
                        Bundle resultData = new Bundle();
                        resultData.putInt("DownloadProgress", SplashPresenterImpl.ConfigFinished);
                        receiver.send(SplashPresenterImpl.DownloadService, resultData);



                        // ====下载模板
                        String templateName = "";
                        // 获取模版名称
                        String templateUrl = configResponse.getTemplate();
                        if (templateUrl != null && templateUrl.length() > 0)
                        {
                            // Keeps the text after the last slash, e.g. "a/b/tpl.zip" gives
                            // "tpl.zip"; with no slash, lastIndexOf returns -1, so the start is 0
                            // and the whole string is kept. A null or empty URL leaves the name
                            // "".
                            templateName = (String) templateUrl.subSequence(templateUrl.lastIndexOf("/") + 1, templateUrl.length());
                        }
                        boolean templateIsNew = CacheManagerHolder.getInstance().isNewTemplate(templateName);
                        if (templateIsNew)
                        {
                            // The key uses the siteId that applyConfig has just set from this
                            // response.
                            CacheManagerHolder.getInstance().cache.put("newsTemplateDown_siteID_" + ReaderApplication.siteId, "true");
                        }



                        // === 下载权限
                        loadColumnPermission();
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    LogUtil.logInfo("SplashDownloadService","SplashDownloadService-4");
                    Bundle resultData = new Bundle();
                    resultData.putInt("DownloadProgress", SplashPresenterImpl.ConfigDataError);
                    receiver.send(SplashPresenterImpl.DownloadService, resultData);
                }
            });
        }
        else if(!loadOfflineData())
        {
            LogUtil.logInfo("SplashDownloadService","SplashDownloadServiceloadAppConfig-5");
            Bundle resultData = new Bundle();
            resultData.putInt("DownloadProgress", SplashPresenterImpl.ConfigDataError);
            receiver.send(SplashPresenterImpl.DownloadService, resultData);
        }
        else {
            LogUtil.logInfo("SplashDownloadService","SplashDownloadServiceloadAppConfig-6");
            Bundle resultData = new Bundle();
            resultData.putInt("DownloadProgress", SplashPresenterImpl.ConfigFinished);
            receiver.send(SplashPresenterImpl.DownloadService, resultData);
        }
    }





    // 读取部分栏目
    private boolean loadLocalColumns() {
        // Appends the cached columns to application.columns without clearing it, then drops every
        // column whose isShowcolumn() is true; returns true only if at least one column is left.
        ColumnsResponse columnsResponse = null;
        String jsonStr = CacheManagerHolder.getInstance().cache.getAsString("cache_allColumns_" + allColumnsId + "_siteID_" + ReaderApplication.siteId);
        columnsResponse = JsonUtil.fromJson(jsonStr,ColumnsResponse.class);

        if ((columnsResponse != null) && (columnsResponse.columns != null) && (columnsResponse.columns.size() > 0)) {
            application.columns.addAll(columnsResponse.columns);

        }
        // Removal is done in a second pass because removing inside the indexed loop would skip the
        // element after each one removed.
        ArrayList columnsToRemove = new ArrayList();
        for (int i = 0; i < application.columns.size(); i++) {
            Column column = application.columns.get(i);
            LogUtil.logInfo("SplashDownloadService","column[" + i + "]===" + column.toString());
            if (column.isShowcolumn()) {
                columnsToRemove.add(column);
            }
        }
        for (int j = 0; j < columnsToRemove.size(); j++) {
            Column column = (Column) columnsToRemove.get(j);
            // remove(Object) deletes the first element equal to this column.
            application.columns.remove(column);
        }
        if ((application.columns != null) && (application.columns.size() != 0)){
            LogUtil.logInfo("SplashDownloadService","SplashDownloadService-splash-getLocalColumn-" + application.columns);
            return true;
        }
        return false;
    }

    // 配置参数一次性刷新到APP上
    public void applyConfig(ConfigResponse response) {
        // Copies the response onto ReaderApplication; siteId is static and is read by the later
        // cache keys for the template flag, the login and the column permission.
        application.activityUrl = response.getActivityUrl();
        ReaderApplication.siteId = response.getSiteID();
        application.version = response.getVersion();
        application.ssoUrl = response.getSsoUrl();
        application.rootUrl = response.getRootUrl();
        // Appends "/api" to the value from the response, e.g. "x" becomes "x/api"; a null ssoUrl
        // becomes "null/api".
        application.ssoUrl = (application.ssoUrl + "/api");
        // serverUrl, newsServerUrl and contentServerUrl come from application fields, not from the
        // response.
        application.serverUrl = application.defaultServerUrl;
        application.amucUrl = response.getAmucUrl();
        application.newsServerUrl = application.appServerUrl;
        application.templateUrl = response.getTemplate();
        LogUtil.logInfo("SplashDownloadService","SplashDownloadService-setDefaultServerUrl-" + application.templateUrl);
        application.weatherUrl = response.getWeatherUrl();
        application.androidId = Settings.System.getString(getContentResolver(), "android_id");
        application.contentServerUrl = application.appServerUrl;
        application.articleShare = response.getArticleShare();
        application.specialShare = response.getSpecialShare();
        ReaderApplication.liveShare = response.getLiveShare();
        application.subjectShare = response.getSubjectShare();
        application.activityShare = response.getActivityShare();
        application.baoliaoGroupId = response.getBaoliaoGroupId();
        application.paikeGroupId = response.getPaikeGroupId();
        application.qaShare = response.getQaShare();
        application.picShare = response.getPicShare();
        application.videoShare = response.getVideoShare();
        application.phoneNo = response.getPhoneNo();
        // getPaperPeriods() must hold a decimal integer; anything else, null included, makes
        // parseInt throw NumberFormatException.
        application.paperPeriods = Integer.parseInt(response.getPaperPeriods());
        if (response.getCanRead() != null) {
            // canRead falls back to 0 only when the value is null; a non-numeric string still
            // throws.
            application.canRead = Integer.parseInt(response.getCanRead());
        } else {
            application.canRead = 0;
        }
        application.siteConfig = response.getSiteConfig();
    }

    // 一次性取出本地部分栏目 + 配置
    public boolean loadOfflineData() {
        // Returns true only when a cached config was applied and at least one local column is left
        // after filtering.
        boolean isConfigWholeSuccess = false;
        boolean isColumnLoadSuccess = false;
        LogUtil.logInfo("SplashDownloadService","离线模式");

        String jsonStr = CacheManagerHolder.getInstance().cache.getAsString("cache_config_appID_" + ReaderApplication.appId);
        ConfigResponse configResponse = null;
        if (jsonStr != null) {
            configResponse = JsonUtil.fromJson(jsonStr,ConfigResponse.class);
        }
        if (configResponse != null) {
            applyConfig(configResponse);

            isConfigWholeSuccess = true;
        }
        // Runs after applyConfig, so the column cache key uses the cached siteId; if no config was
        // cached, it uses whatever siteId already holds.
        isColumnLoadSuccess = loadLocalColumns();
        if (!isConfigWholeSuccess) {
            return false;
        }

        if (!isColumnLoadSuccess) {
            return false;
        }
        return true;
    }






    private void loadColumnPermission() {
        // uid stays -1 when there is no cached login, the string is blank or Account does not
        // parse.
        String jsonStr = CacheManagerHolder.getInstance().cache.getAsString("login_siteID_" + ReaderApplication.siteId);
        Account account = null;
        int uid = -1;
        if ((jsonStr != null) && (!jsonStr.trim().equals(""))) {
            account = Account.objectFromData(jsonStr);
            if (account != null) {
                // Requires getMember() to be non-null and its uid to be a decimal integer, or the
                // call throws.
                uid = Integer.parseInt(account.getMember().getUid());
            }
        }


        // 执行
        CacheManagerHolder.getInstance().getColumnPermission(uid, new ResponseCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "0001" counts as success; its "ColumnId" string is cached under
                    // the key exactly as written, with the double underscore.
                    if (jsonObject.optString("code").equals("0001")) {
                        CacheManagerHolder.getInstance().cache.put("cache_Permission_Column_Id__siteID_" + ReaderApplication.siteId, jsonObject.optString("ColumnId"));
                        Bundle resultData = new Bundle();
                        resultData.putInt("DownloadProgress", SplashPresenterImpl.ColumnPermissionFinished);
                        receiver.send(SplashPresenterImpl.DownloadService, resultData);

                    } else {
                        // Any other code, and the malformed JSON caught below, report
                        // ConfigDataError even though ConfigFinished was already sent.
                        Bundle resultData = new Bundle();
                        resultData.putInt("DownloadProgress", SplashPresenterImpl.ConfigDataError);
                        receiver.send(SplashPresenterImpl.DownloadService, resultData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Bundle resultData = new Bundle();
                    resultData.putInt("DownloadProgress", SplashPresenterImpl.ConfigDataError);
                    receiver.send(SplashPresenterImpl.DownloadService, resultData);

                }

            }

            @Override
            public void onFail(String errorMsg) {
                LogUtil.logInfo("SplashDownloadService","SplashDownloadService Column Permission failed");
                Bundle resultData = new Bundle();
                resultData.putInt("DownloadProgress", SplashPresenterImpl.ConfigDataError);
                receiver.send(SplashPresenterImpl.DownloadService, resultData);
            }
        });


    }
}
