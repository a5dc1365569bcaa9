/*
 * Lists cached news for offline reading and lets the user download fresh copies of every current
 * column. loadCache reads each column's cached list on a background thread and keeps only articles
 * with articleType 0. It then swaps the results into two index-aligned lists that the adapter
 * shows. The host activity's right button opens a bottom popup that starts a ColumnDownloader. A
 * successful download reloads the cache, shows a count of the kept articles, and two seconds later
 * posts a MessageEvent that hides that count again.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.download.ReaderHelper;
import com.galvovex.product.home.ui.ColumnFragmentActivity;
import com.galvovex.product.memberCenter.adapter.OfflineDownloadColumnsAdapter;
import com.galvovex.product.membercenter.event.MessageEvent;
import com.galvovex.product.net.url.NewsUrlBuilder;
import com.galvovex.product.util.ColumnDownloader;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.NetworkUtils;
import com.galvovex.product.util.StringUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.view.updateversionprogress.NumberProgressBar;
import com.galvovex.product.widget.TypefaceTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class OfflineDownloadFragment extends BaseFragment {
    private final String tag = OfflineDownloadFragment.class.getSimpleName();
    private CacheManager cache;

    private ColumnDownloader downloader;
    /**
     * Set once in onResume and never cleared. The cache loader's background thread waits on it
     * before returning its results.
     */
    private boolean resumed = false;

    @Bind(R.id.tip_layout)
    LinearLayout tipLayout;
    @Bind(R.id.offline_list)
    ListView listView;
    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar progressBar;
    @Bind(R.id.download_toast)
    TextView downToast;

    /**
     * Each inner list holds the kept articles of the column at the same index in downloadColumns.
     * Both lists are shared with the adapter and are only changed together in onPostExecute.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> columnArticles = new ArrayList<ArrayList<HashMap<String, String>>>();
    private ArrayList<Column> downloadColumns = new ArrayList<>();
    private OfflineDownloadColumnsAdapter adapter;

    /**
     * The text button owned by the host ColumnFragmentActivity, relabelled and used here to open
     * the download popup.
     */
    TextView actionButton;

    /**
     * The host window's attributes, kept so the popup can dim the screen and restore its
     * brightness on dismiss.
     */
    private WindowManager.LayoutParams windowParams;
    private Window window;
    private View bottomView;
    private PopupWindow popupWindow;
    private TextView columnNumView;
    private TextView netStateView;
    private TextView cancelView;
    private TextView downloadProgressView;
    private NumberProgressBar numberProgressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.offline_download_fragment;
    }

    /**
     * Inflates the popup content once and keeps its views. The downloader writes its progress into
     * these views, and the cancel action stops it.
     */
    private void initBottomView() {
        window = getActivity().getWindow();
        windowParams = window.getAttributes();
        bottomView = View.inflate(getActivity(), R.layout.office_download_bottom_view, null);
        columnNumView = (TypefaceTextView) bottomView.findViewById(R.id.column_num);
        netStateView = (TypefaceTextView) bottomView.findViewById(R.id.net_state);
        downloadProgressView = (TypefaceTextView) bottomView.findViewById(R.id.download_progress);
        cancelView = (TypefaceTextView) bottomView.findViewById(R.id.cancel_download);
        numberProgressBar= (NumberProgressBar) bottomView.findViewById(R.id.numberProgessBar);

        // Cancel stops any running download and closes the popup, whose dismiss listener then
        // restores the window alpha.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cancelView.getVisibility() ==View.VISIBLE){
                    if(null !=downloader){
                        downloader.cancel();
                    }
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Shows the number of articles kept after the last load (all columns).
     */
    private void showDownloadToast() {
        // For example, two kept columns holding 3 and 5 articles produce "已为您下载8条新闻".
        int count = 0;
        for (ArrayList<HashMap<String, String>> articles : columnArticles) {
            count += articles.size();
        }
        downToast.setText("已为您下载"+count+"条新闻");
        downToast.setVisibility(View.VISIBLE);
    }

    /**
     * Requires initBottomView to have run, since it uses bottomView, window and windowParams.
     */
    private void showDownloadPopup() {
        // The popup is built once and reused on later opens.
        if (null == popupWindow) {
            popupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popupWindow.setOutsideTouchable(true);
        // The screen is dimmed to 0.7 alpha while the popup shows, and the dismiss listener sets
        // it back to 1.
        windowParams.alpha = 0.7f;
        window.setAttributes(windowParams);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                window.setAttributes(windowParams);
                }
        });

        // With no network, the popup opens with a "无网络" label and no download is started.
        if(!NetworkUtils.isNetworkAvailable(context)) {
            netStateView.setText("无网络");
            return;

        }

       // The connection label depends only on canLoadImages in the app config, not on a check of
       // the network type.
       if(application.appConfig.canLoadImages){
           netStateView.setText("正在使用Wifi");
        }else{
            netStateView.setText("正在使用4G");
        }

        // A new downloader is made each time the popup opens, and it covers every column in
        // ReaderApplication.currentColumns. One still running (its popup dismissed by an outside
        // touch) is cancelled first.
        if (null != downloader) {
            downloader.cancel();
        }
        // The downloader gets the popup's progress bar and text views plus downToast, and reports
        // its outcome through the callback below.
        downloader = new ColumnDownloader(context,numberProgressBar, downloadProgressView, columnNumView, downToast, ReaderApplication.currentColumns, new ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Object info) {
                // On failure, a toast is shown and the popup is closed if it is still open.
                ToastUtils.showShort(context, "下载失败");
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onSuccess(Object info) {
                ToastUtils.showShort(context, "下载完成");
                // On success, the popup and the empty tip are hidden, and the cache is reloaded
                // with showPopup false so the article count toast appears.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (tipLayout.getVisibility() == View.VISIBLE) {
                    tipLayout.setVisibility(View.GONE);
                }
                // The Handler is made on the main thread here, so the code -1 event is posted two
                // seconds later and hides the count toast through dissDownLoadSize.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       EventBus.getDefault().post(new MessageEvent(-1, "下载新闻"));
                    }
                }, 2000);//延时2秒
                loadCache(false);
            }
        });

        downloader.start();
    }
    /**
     * Runs on the main thread and reacts only to code -1 by hiding the download count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dissDownLoadSize(MessageEvent event){
        if(event.code == -1) {
            if(downToast.getVisibility()==View.VISIBLE) {
                downToast.setVisibility(View.GONE);
            }
        }


    }
    @Override
    protected void initViewsAndEvents() {
        // loadCache starts before initBottomView runs. Its result only arrives after onResume, by
        // which time the bottom view exists for the automatic popup.
        cache = CacheManager.getInstance(ReaderApplication.appContext);
        loadCache(true);
        // Assumes the host is a ColumnFragmentActivity; any other host would fail this cast.
        actionButton = (TextView) ((ColumnFragmentActivity) getActivity()).getRightButton();
        actionButton.setText("下载");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownloadPopup();
            }
        });

        initBottomView();
    }

    @Override
    protected void onFirstUserVisible() {
        // Events are received only after the fragment first becomes visible to the user, and they
        // stop in onDestroy.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != downloader) {
            downloader.cancel();
        }
    }

    @Override
    protected void parseArguments(Bundle arguments) {

    }

    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * When showPopup is true (the first load) and nothing is cached, the download popup opens on
     * its own if the network is up. When it is false (the reload after a download), the article
     * count is shown instead.
     */
    private void loadCache(final boolean showPopup) {
        LogUtil.logVerbose(tag, "loadCache");
        showLoading();
        // Results are gathered into local lists and copied into the adapter's lists only on the
        // main thread.
        final ArrayList<Column> loadedColumns = new ArrayList<>();
        final ArrayList<ArrayList<HashMap<String, String>>> loadedArticles = new ArrayList<ArrayList<HashMap<String, String>>>();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LogUtil.logVerbose(tag, "onPreExecute");
            }

            @Override
            protected Void doInBackground(Void... params) {
                LogUtil.logVerbose(tag, "doInBackground");
                for (int i = 0; i < ReaderApplication.currentColumns.size(); i++) {
                    Column column = ReaderApplication.currentColumns.get(i);
                    String url = NewsUrlBuilder.getNewsListUrl(application.apiUrl, column.getColumnId(), 0L, 0, 0);
                    LogUtil.logVerbose(tag, "url--" + url);
                    // The cache key joins the first-page list URL of the column with the site id.
                    // For example, column URL u and site 3 give "news_list_" + u + "_siteID_3".
                    String json = cache.getAsString("news_list_" + url + "_siteID_" + ReaderApplication.siteId);//每个栏目一个URL

                    LogUtil.logVerbose(tag, "getmap--start");
                    if (!StringUtil.isEmpty(json)) {
                        HashMap map = new HashMap<>();
                        try {
                            // Only JSON containing "list" is unpacked. A parse error skips the
                            // column through the continue below.
                            if (!StringUtil.isEmpty(json) && json.contains("list")) {
                                JSONObject obj = new JSONObject(json);
                                String listStr = obj.getString("list");
                                if (!StringUtil.isEmpty(listStr)) {
                                    map.put("version", "0");
                                    map.put("hasMore", false);
                                    map.put("articles", listStr);
                                }
                            }
                        } catch (Exception e) {
                            continue;
                        }
                        // The map carries the raw list string under "articles" with version "0"
                        // and no further pages.
                        ArrayList<HashMap<String, String>> articlesList = ReaderHelper.parseArticles(map);
                        ListIterator<HashMap<String, String>> it = articlesList.listIterator();
                        while (it.hasNext()) {
                            HashMap<String, String> articleItem = it.next();
                            int articleType = MapUtils.getInt(articleItem, "articleType");
                            // Any article whose articleType is not 0 is removed, so only plain
                            // news is offered offline.
                            if (articleType != 0) {
                                it.remove();
                            }
                        }

                        // A column is added only with a non-empty list, which keeps the column and
                        // article lists the same length and aligned by index.
                        if (null != articlesList && articlesList.size() > 0) {
                            loadedColumns.add(column);
                            loadedArticles.add(articlesList);
                        }
                    }

                    LogUtil.logVerbose(tag, "getmap--end");
                }
                // 等待fragment执行onResume后再返回
                while (!resumed) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                hideLoading();
                if (listView == null) {
                    return;// the views are gone
                }
                // The lists the adapter shows change here, on the main thread.
                downloadColumns.clear();
                downloadColumns.addAll(loadedColumns);
                columnArticles.clear();
                columnArticles.addAll(loadedArticles);
                if (!showPopup) {
                    // the reload after a download
                    showDownloadToast();
                }

                if (downloadColumns.size() > 0) {
                    LogUtil.logVerbose(tag, "getview--start");
                    // The adapter is created once over the shared lists, and later loads only
                    // notify it of changes.
                    if (null == adapter) {
                        adapter = new OfflineDownloadColumnsAdapter(context, downloadColumns, columnArticles);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    LogUtil.logVerbose(tag, "getview--end");
                }else{
                    // With no cached plain news, the empty-state tip is shown.
                    tipLayout.setVisibility(View.VISIBLE);
                    if(showPopup) {
                        if(NetworkUtils.isNetworkAvailable(context)) {
                            showDownloadPopup();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void initListeners() {

    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
        }
    }

}
