/*
 * Video version of the column list: the adapter is a VideoColumnAdapter that also acts as the
 * list's scroll listener, and the shared VideoPlayerManager follows the fragment's lifecycle.
 * Playback pauses in onPause and is released in onDestroy. In onResume the player is pointed back
 * at the playing item's surface and then resumed.
 */
package com.galvovex.product.home.ui.newsFragments;

import android.widget.BaseAdapter;

import com.galvovex.product.base.BaseLazyFragment;
import com.galvovex.product.home.ui.adapter.VideoColumnAdapter;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.widget.listvideo.VideoPlayerManager;

import org.greenrobot.eventbus.EventBus;

public class NewsVideoColumnListFragment extends NewsColumnListFragment {

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        newsListFragment.setDividerHeight(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        VideoPlayerManager.release();
    }

    @Override
    public void onPause() {
        VideoPlayerManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Throws when there is no playing item or the adapter is of another type. The
            // exception is only printed, and resume still runs.
            VideoPlayerManager.getPlayer().setSurface(((VideoColumnAdapter) adapter).playingItem.surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VideoPlayerManager.resume();
        super.onResume();
    }

    @Override
    BaseAdapter createAdapter() {
        LogUtil.logInfo(BaseLazyFragment.className, BaseLazyFragment.className + "-currentColumn-" + currentColumn.toString());
        VideoColumnAdapter adapter = new VideoColumnAdapter(activity, dataList, currentColumn, newsListFragment);
        newsListFragment.setOnScrollListener(adapter);
        return adapter;
    }

    /**
     * Stops the adapter's current item first, then pauses and releases the shared player.
     */
    public void stopPlayback() {
        ((VideoColumnAdapter) adapter).stopVideo();
        VideoPlayerManager.pause();
        VideoPlayerManager.release();
    }
}
