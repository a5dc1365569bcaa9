/*
 * Shows a paged list of live items for one sub-column, loaded through LivingPresenter and
 * delivered back through the LivingView methods. initViewsAndEvents builds the presenter and the
 * list, then loadData asks for a page using offset, pageSize and lastFileId. showLiving appends
 * that page, or replaces the list on a refresh, and updates hasMore and the footer.
 * Pull-to-refresh resets the paging cursor, while reaching the bottom advances offset by one page.
 * The flags isRefresh and showProgress are set before each request and read when its response
 * arrives, so they decide how that response is shown.
 */
package com.galvovex.product.newsdetail.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.product.R;
import com.galvovex.product.base.BaseFragment;
import com.galvovex.product.base.BaseLazyFragment;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.adapter.LivingListAdapter;
import com.galvovex.product.newsdetail.bean.LivingResponse;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.newsdetail.presenter.LivingPresenter;
import com.galvovex.product.newsdetail.view.LivingView;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.NetworkUtils;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.widget.FooterView;
import com.galvovex.product.widget.ListViewOfNews;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 直播子栏目文章列表页面
 */
public class DetailLivingFragment extends BaseFragment implements ListViewOfNews.OnRefreshListener, ListViewOfNews.OnGetBottomListener, LivingView {

    @Bind(R.id.see_detail_living_list)
    ListViewOfNews seeDetailLivingList;
    @Bind(R.id.newdata_btn)
    View newdataBtn;
    @Bind(R.id.empty)
    TextView empty;
    @Bind(R.id.md_pro_living_progressbar)
    MaterialProgressBar mdProLivingProgressbar;
    private LivingPresenter presenter;
    private SeeLiving seeLiving;
    private FooterView footerView;
    //直播图集数据
    private ArrayList<LivingResponse.MainEntity> livingList = new ArrayList<>();
    private LivingListAdapter adapter;
    /**
     * Passed to the presenter once, at construction, and not changed here.
     */
    private String startId = "0";
    /**
     * Start index of the next page request: 0 on the first load and on refresh, then raised by
     * pageSize on each load-more, e.g. 0, 20, 40.
     */
    private int offset = 0;//偏移量
    /**
     * Page size sent with each request; a page with exactly this many items is taken to mean more
     * may follow.
     */
    private int pageSize = 20;
    /**
     * Static, so one value is shared by every instance of this fragment; reset to 0 in
     * parseArguments and set from the first item's fileId of each page received.
     */
    public static int firstFileId = 0;
    /**
     * File id of the last item received, sent as a cursor with the next request; refresh resets it
     * to 0.
     */
    private int lastFileId = 0;
    /**
     * True from the first load until a refresh or load-more clears it; controls the centered
     * progress bar and, together with isRefresh, whether the header banner is reloaded.
     */
    private boolean showProgress = false;
    /**
     * When true, the next non-empty page replaces the list instead of being appended.
     */
    private boolean isRefresh = false;
    /**
     * Taken from the last non-empty page; onLoadMore does nothing while it is false.
     */
    private boolean hasMore = false;
    private double longitude;
    private double latitude;
    private int newsId;

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    /**
     * Relies on seeLiving, newsId and listener having been set by parseArguments; seeLiving.fileId
     * must be a decimal integer string, or Integer.parseInt throws NumberFormatException. Sets
     * showProgress so the first response shows the centered bar and loads the banner, then
     * requests the first page.
     */
    @Override
    protected void initViewsAndEvents() {
        // Location is read once here and sent unchanged with every later page request.
        longitude = application.location.getLongitude();
        latitude = application.location.getLatitude();

        presenter = new LivingPresenter(this, startId, seeLiving.fileId,newsId);
        presenter.initialize();

        isRefresh = false;
        showProgress = true;

        context.getSharedPreferences("seeLastRefreshTime", Context.MODE_PRIVATE);

        seeDetailLivingList.setDateByColumnId(Integer.parseInt(seeLiving.fileId));
        seeDetailLivingList.setonRefreshListener(this);
        seeDetailLivingList.setOnGetBottomListener(this);

        // adapter list footer view
        footerView = new FooterView(context);
        footerView.setTextView(context.getString(R.string.newslist_more_text));
        footerView.setGravity(Gravity.CENTER);
        footerView.setBackgroundResource(R.drawable.list_footer_view_bg);


        adapter = new LivingListAdapter(context, livingList);
        // Item clicks pass the clicked entry's fileId to the hosting activity's listener.
        adapter.setOnItemClickListener(new LivingListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                listener.onItemClick(livingList.get(position).getFileId());
            }
        });
        seeDetailLivingList.setAdapter(adapter);
        loadData();
    }

    @Override
    public void showNewDataButton() {
        // Null check covers a call that arrives while the bound button is null.
        if (newdataBtn != null)
            newdataBtn.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the button and scrolls back to the top, then reloads from the first page through
     * onRefresh, which stops early when offline.
     */
    @OnClick(R.id.newdata_btn)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newdata_btn:
                newdataBtn.setVisibility(View.GONE);
                seeDetailLivingList.smoothScrollToPositionFromTop(0, 0);
                onRefresh();
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.see_detail_living_list;
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    private OnLivingItemClickListener listener;

    /**
     * Resets the shared firstFileId for this new instance. The hosting activity must implement
     * OnLivingItemClickListener, or the cast throws ClassCastException; a missing newsid argument
     * gives 0.
     */
    @Override
    protected void parseArguments(Bundle argument) {
        firstFileId = 0;
        seeLiving = (SeeLiving) argument.getSerializable("seeLiving");
        listener = (OnLivingItemClickListener) getActivity();
        newsId = argument.getInt("newsid");
    }

    @Override
    public void onRefresh() {
        // With no network nothing is reset, so the current list and paging state stay as they are;
        // only the pulled-down header is put away.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "请检查您的网络设置", Toast.LENGTH_SHORT).show();
            seeDetailLivingList.onRefreshComplete();
            return;
        }

        // Going back to offset 0 and lastFileId 0 restarts paging from the top; isRefresh makes
        // showLiving clear the old list, and clearing showProgress keeps the centered progress bar
        // hidden.
        offset = 0;
        lastFileId = 0;
        isRefresh = true;
        showProgress = false;
        loadData();
    }


    /**
     * Loads the next page only when the last page was full; e.g. after a page of 20 items, offset
     * moves from 0 to 20 and lastFileId holds that page's last id. With no network, only a toast
     * is shown.
     */
    @Override
    public void onLoadMore() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (hasMore) {
                isRefresh = false;
                showProgress = false;
                offset += pageSize;
                loadData();
            }
        } else {
            Toast.makeText(context, "请检查您的网络设置", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The centered bar appears only while showProgress is set. The footer text switches to the
     * loading text only when more pages are expected, but the footer's progress indicator is made
     * visible on every load.
     */
    @Override
    public void showLoading() {
        if (showProgress) {
            mdProLivingProgressbar.setVisibility(View.VISIBLE);
        }

        if (hasMore)
            footerView.setTextView(context.getString(R.string.newslist_more_loading_text));
        footerView.setProgressVisibility(View.VISIBLE);
    }


    /**
     * Only the centered bar is hidden here; the footer's progress indicator is not reset.
     */
    @Override
    public void hideLoading() {
        if (showProgress && mdProLivingProgressbar != null) {
            mdProLivingProgressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String str) {
        // Ends any pull-to-refresh animation before toasting the message, so the list leaves its
        // refreshing state on errors.
        if (seeDetailLivingList != null)
            seeDetailLivingList.onRefreshComplete();
        ToastUtils.showShort(context,str);
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showShort(context,message);
    }


    /**
     * 直播视频数据
     *
     * @param livingResponse
     */
    @Override
    public void showLiving(LivingResponse livingResponse) {
        // A null response, or a list view that is already gone, hides the footer and leaves the
        // loaded data untouched; a refresh still ends.
        if (livingResponse == null || seeDetailLivingList == null) {
            if (seeDetailLivingList != null)
                seeDetailLivingList.onRefreshComplete();
            setFooterVisible(false);
        } else {
            seeDetailLivingList.setVisibility(View.VISIBLE);
            if (livingResponse.getMain() != null) {
                LogUtil.logInfo(BaseLazyFragment.className, BaseLazyFragment.className + "-getLivingData-" + livingResponse.getMain());
                // The header banner is reloaded only for the first load or a refresh, never for
                // load-more pages.
                if (isRefresh || showProgress) {
                    String logoUrl = null;
                    // Any exception while reading the banner URL, for example from a null config,
                    // is printed and leaves logoUrl null, so no banner is loaded.
                    try {
                        logoUrl = livingResponse.getMain().getConfig().getAppBanner();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != logoUrl && (!logoUrl.equals(""))) {
                        // With image limiting on, the banner loads only when canLoadImages is
                        // set. With limiting off, it always loads.
                        if (application.appConfig.restrictImageLoading) {
                            if (application.appConfig.canLoadImages) {
                                // Glide loads the URL center-cropped, with a 500 ms cross-fade and
                                // disk caching, into the header image held by
                                // LivingListItemDetailActivity.
                                DrawableTypeRequest<String> request = Glide.with(context).load(logoUrl);
                                request.centerCrop();
                                request.crossFade(500);
                                request.diskCacheStrategy(DiskCacheStrategy.ALL);
                                request.into(LivingListItemDetailActivity.headerImage);
                            }
                        } else {
                            DrawableTypeRequest<String> request = Glide.with(context).load(logoUrl);
                            request.centerCrop();
                            request.crossFade(500);
                            request.diskCacheStrategy(DiskCacheStrategy.ALL);
                            request.into(LivingListItemDetailActivity.headerImage);
                        }
                    }

                }
            }
            ArrayList<LivingResponse.MainEntity> newlist = livingResponse.getList();
            // 刷新完成
            seeDetailLivingList.onRefreshComplete();
            // An empty or null page removes the footer and keeps the current list, even during a
            // refresh.
            if (newlist != null && newlist.size() > 0) {
                if (isRefresh)
                    livingList.clear();

                // A full page means more may follow: 20 items sets hasMore, while 13 items clears
                // it and drops the footer.
                hasMore = (newlist != null && newlist.size() == pageSize);
                setFooterVisible(hasMore);

                livingList.addAll(livingResponse.getList());

                // The last item's fileId becomes the cursor for the next loadData call.
                lastFileId = livingResponse.getList().get(livingResponse.getList().size() - 1).getFileId();
                firstFileId = livingResponse.getList().get(0).getFileId();
                adapter.notifyDataSetChanged();
            } else {
                setFooterVisible(false);
            }
        }

    }


    /**
     * 加载数据
     */
    private void loadData() {
        // Sends the current paging state, the location read at startup and the lastFileId cursor;
        // callers set offset and the flags before calling.
        presenter.loadLivingData(offset, pageSize, longitude, latitude, lastFileId);
    }

    /**
     * Adds the footer only when the list reports a footer count other than one, so repeated calls
     * with true do not add it twice; false removes it. Exceptions from either call are printed and
     * ignored. The parameter shadows the hasMore field.
     */
    private void setFooterVisible(boolean hasMore) {
        try {
            if (hasMore) {
                footerView.setTextView(context.getString(R.string.newslist_more_text));
                if (seeDetailLivingList.getFooterViewsCount() != 1) {
                    seeDetailLivingList.addFooterView(footerView);
                }
            } else {
                seeDetailLivingList.removeFooterView(footerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the hosting activity; receives the fileId of the clicked item.
     */
    public interface OnLivingItemClickListener {
        void onItemClick(int newsID);
    }

}
