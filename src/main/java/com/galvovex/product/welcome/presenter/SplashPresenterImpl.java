/*
 * Starts SplashDownloadService with a ResultReceiver and turns its progress results into view
 * calls. The constants are the codes both classes share. start() clears the error flags and
 * launches the service. After every result, while a config has arrived and no data error is set,
 * the cached config JSON is read again and passed to the view.
 */
package com.galvovex.product.welcome.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.contract.ConfigView;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.welcome.beans.ConfigResponse;

public class SplashPresenterImpl implements SplashPresenter
{
    /**
     * Values carried under "DownloadProgress"; onReceiveResult does not distinguish
     * ColumnPermissionFinished, so it only triggers the reload check.
     */
    public static final int ConfigFinished = 202;
    public static final int ColumnFinished = 204;
    public static final int SplashNetError = 205;
    public static final int ConfigDataError = 206;
    public static final int ColumnPermissionFinished = 208;
    /**
     * Result code that marks a result as coming from the download service.
     */
    public static final int DownloadService = 8344;
    private static final String TAG = "SplashPresenterImpl";
    private Context context = null;
    private ConfigView view = null;
    public CacheManager cache;

    private boolean configDownloaded = false;
    /**
     * Starts true and is not part of the reload condition.
     */
    private boolean columnDownloaded = true;
    private boolean netError = false;
    private boolean dataError = false;


    public SplashPresenterImpl(Context context, ConfigView splashView)
    {
        this.context = context;
        this.view = splashView;
    }

    // 加载配置
    private void loadCachedConfig()
    {
        view.showLoading();
        cache = CacheManager.getInstance(ReaderApplication.appContext);
        String appConfig = cache.getAsString("cache_config_appID_" + ReaderApplication.appId);
        ConfigResponse configResponse = null;
        // Rejects null, empty and the literal text "null" (any case); in those cases the view gets
        // showLoading but no showConfig.
        if ((appConfig != null) && (!"null".equalsIgnoreCase(appConfig)) && (appConfig.length() > 0)) {
            configResponse = ConfigResponse.objectFromData(appConfig);
            view.showConfig(configResponse);
        }
    }


    @Override
    public void start()
    {
        // A retry starts over: an earlier error must not keep the new config from showing.
        netError = false;
        dataError = false;
        view.hideLoading();
        Intent intent = new Intent(context, SplashDownloadService.class);
        // new Handler() binds to the Looper of the thread calling start(), so onReceiveResult is
        // posted there; without a Looper on that thread the constructor throws.
        intent.putExtra("receiver", new SplashDownloadReceiver(new Handler()));
        this.context.startService(intent);
    }

    @Override
    public void stop()
    {

    }


    @SuppressLint({"ParcelCreator"})
    public class SplashDownloadReceiver extends ResultReceiver
    {
        public SplashDownloadReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int code, Bundle data)
        {
            // Results with any other code change no flag but still reach the log and the reload
            // check.
            if (code == SplashPresenterImpl.DownloadService)
            {
                // A missing key gives 0, which matches none of the branches.
                int progress = data.getInt("DownloadProgress");
                if (progress == ConfigFinished) {
                    configDownloaded = true;
                } else if (progress == ColumnFinished) {
                    columnDownloaded = true;
                } else if (progress == SplashPresenterImpl.SplashNetError) {
                    netError = true;
                    view.dismiss();
                } else if (progress == ConfigDataError) {
                    dataError = true;
                    view.showError(context.getString(R.string.loading_error));
                }
            }

            // The "isTemplateDownload=" label has no value after it, so it is followed directly by
            // the column flag.
            LogUtil.logInfo(TAG,TAG+", isConfigDownload=" + configDownloaded+", "+"isTemplateDownload="+", isColumnDownload=" + columnDownloaded+", isDataError=" + dataError+", isNetError=" + netError);

            // The flags are reset by start(). Each later error-free result after ConfigFinished,
            // such as ColumnPermissionFinished, loads the cached config again.
            if ((configDownloaded) && (!dataError))
            {
                loadCachedConfig();
            }
        }
    }
}
