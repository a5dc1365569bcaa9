/*
 * Pages through an article's pictures in a ViewPager and lets the reader praise or share the
 * article. The pictures come from one of two sources. During initData, the EventBus registration
 * hands over a sticky DetailImagesEvent; only when that leaves urls null does a FavoritePresenter
 * load the article and call onDataLoaded. Both paths end in showImages, which fills urls, the
 * adapter, the title and the praise row, and showIndex and sharing then read urls and the pager's
 * current item. Whether the article counts as praised is kept in PraiseStore, keyed by the article
 * id as text.
 */
package com.galvovex.product.newsdetail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.activity.ImageGalleryActivity;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.newsdetail.api.DetailImagesEvent;
import com.galvovex.product.newsdetail.api.NewsApi;
import com.galvovex.product.newsdetail.api.PraiseStore;
import com.galvovex.product.newsdetail.bean.NewsDetailResponse;
import com.galvovex.product.newsdetail.callback.LoadCallback;
import com.galvovex.product.newsdetail.presenter.FavoritePresenter;
import com.galvovex.product.share.ShareSdkUtils;
import com.galvovex.product.util.ToastUtils;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The pictures of an article, one page each. Opened from an article page, it takes them from the
 * sticky DetailImagesEvent posted just before (starting at the tapped one); opened for a gallery
 * article (extra news_id, with column_id), it loads the article and shows its pictures. Extras:
 * title, fullNodeName, shareUrl, countPraise, and hiddenButton, which hides the praise and share
 * bar.
 */
public class ImageViewActivity extends BaseActivity implements LoadCallback<NewsDetailResponse> {

    @Bind(R.id.image_view_pager)
    ViewPager pager;
    @Bind(R.id.image_view_index)
    TextView indexView;
    @Bind(R.id.image_view_title)
    TextView titleView;
    @Bind(R.id.image_view_bar)
    View buttonBar;
    @Bind(R.id.image_view_praise)
    TextView praiseView;
    @Bind(R.id.image_view_praise_num)
    TextView praiseNumView;
    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar progressBar;

    /**
     * Stays 0 until set from the news_id extra or from an event. onDetailImages takes an event
     * only while it is still 0.
     */
    private int newsId;
    private int columnId;
    /**
     * The count comes from the extra, the event or the server, and is shown one higher when
     * PraiseStore marks the article as praised here.
     */
    private int praiseCount;
    private boolean hiddenButton;
    private String title;
    private String fullNodeName;
    private String shareUrl;
    /**
     * Null until showImages runs. initData uses that to decide whether to load the article.
     */
    private ArrayList<String> urls;
    /**
     * Made only when the article has to be loaded, so onDestroy checks it for null.
     */
    private FavoritePresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.image_view_activity;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initExtras(Bundle extras) {
        // Bundle.getInt gives 0 for a missing key, so without a news_id extra newsId stays 0.
        newsId = extras.getInt("news_id");
        columnId = extras.getInt("column_id");
        praiseCount = extras.getInt("countPraise");
        hiddenButton = extras.getBoolean("hiddenButton");
        title = extras.getString("title");
        fullNodeName = extras.getString("fullNodeName");
        shareUrl = extras.getString("shareUrl");
    }

    @Override
    protected void initViews() {
        buttonBar.setVisibility(hiddenButton ? View.GONE : View.VISIBLE);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the index label in step with swipes.
                showIndex(position);
            }
        });
    }

    @Override
    protected void initData() {
        // A sticky DetailImagesEvent (from an article page) is delivered during register.
        EventBus.getDefault().register(this);
        // Still null means no event was taken during register, so the article is loaded by column
        // and id instead.
        if (urls == null) {
            presenter = new FavoritePresenter(columnId, newsId, false, false);
            presenter.setLoadCallback(this);
            // The progress bar stays shown until onDataLoaded or onFailure hides it.
            setRefreshing(true);
            presenter.loadData();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDetailImages(DetailImagesEvent event) {
        // When opened with a news_id extra, the viewer ignores images from an article page and
        // leaves the event sticky.
        if (newsId == 0) {
            // Removed so that a later registration does not receive the same pictures again.
            EventBus.getDefault().removeStickyEvent(event);
            newsId = event.newsId;
            // Extras take precedence; the event fills only what they left null.
            if (title == null) {
                title = event.title;
            }
            if (event.detailResponse != null) {
                praiseCount = event.detailResponse.countPraise;
                if (shareUrl == null) {
                    shareUrl = event.detailResponse.shareUrl;
                }
            }
            // Opens at the tapped picture, so position 3 shows the fourth.
            showImages(event.images, event.position);
        }
    }

    @Override
    public void onDataLoaded(NewsDetailResponse response) {
        setRefreshing(false);
        if (title == null) {
            title = response.title;
        }
        if (shareUrl == null) {
            shareUrl = response.shareUrl;
        }
        // Only the first image group is shown. A reply without groups shows an empty pager with a
        // blank index.
        ArrayList<NewsDetailResponse.ImagesBean.ImagearrayBean> images = new ArrayList<>();
        if (response.images != null && response.images.size() > 0) {
            images = response.images.get(0).imagearray;
        }
        showImages(images, 0);
    }

    private void showImages(ArrayList<NewsDetailResponse.ImagesBean.ImagearrayBean> images, int position) {
        // A fresh list each time, so the adapter and showIndex see exactly these pictures.
        urls = new ArrayList<>();
        for (NewsDetailResponse.ImagesBean.ImagearrayBean image : images) {
            urls.add(image.imageUrl);
        }
        titleView.setText(title);
        boolean praised = PraiseStore.getInstance().isPraised("" + newsId);
        praiseView.setText(praised ? R.string.detail_praised : R.string.detail_praise);
        // With praiseCount 12 and a stored praise, this shows 13.
        praiseNumView.setText("" + (praised ? praiseCount + 1 : praiseCount));
        pager.setAdapter(new ImageGalleryActivity.ImagePagerAdapter(this, urls));
        pager.setCurrentItem(position);
        // Called directly because setting the current item need not report a page selection, for
        // example on the first page.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Position 2 of 5 pictures reads 3/5. With no pictures the label is empty.
        indexView.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }

    @OnClick({R.id.image_view_back, R.id.image_view_praise, R.id.image_view_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_back:
                finish();
                break;
            case R.id.image_view_praise:
                praise();
                break;
            case R.id.image_view_share:
                // The picture on screen is shared. Before any pictures are shown, the image url is
                // empty.
                String imageUrl = urls == null || urls.isEmpty() ? "" : urls.get(pager.getCurrentItem());
                ShareSdkUtils.getInstance(this).shareContentFull(title, "", "", imageUrl, shareUrl, null,
                        newsId + "", fullNodeName);
                break;
        }
    }

    /** Praises the article once (PraiseStore keeps which ones were praised here). */
    private void praise() {
        // One praise per article on this device: a stored praise stops the request and shows a
        // toast.
        if (PraiseStore.getInstance().isPraised("" + newsId)) {
            ToastUtils.show(context, "您已经点过赞了");
            return;
        }
        Account account = getAccount();
        // When not signed in, the uid sent is "0".
        NewsApi.getInstance().praise(account != null ? account.getMember().getUid() : "0", newsId + "", "0",
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Only a reply of exactly true counts. The praise is then stored and the
                        // count shown one higher, matching showImages.
                        if ("true".equals(data)) {
                            PraiseStore.getInstance().savePraise(newsId + "");
                            praiseView.setText(R.string.detail_praised);
                            praiseNumView.setText("" + (praiseCount + 1));
                            ToastUtils.show(context, getString(R.string.prise_sucess));
                        } else {
                            ToastUtils.show(context, getString(R.string.prise_failed));
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.show(context, getString(R.string.prise_failed));
                    }
                });
    }

    @Override
    public void onFailure(boolean showError, Throwable error) {
        // On a load failure, the progress bar is hidden and a toast is shown, leaving the pager
        // empty.
        setRefreshing(false);
        ToastUtils.show(context, getString(R.string.loading_error));
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingMore(boolean loadingMore) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and detaches the presenter, if one was made, before the base
        // class tears down.
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }
}
