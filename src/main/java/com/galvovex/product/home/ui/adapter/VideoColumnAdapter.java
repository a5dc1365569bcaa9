/*
 * Binds each data map to a recycled row and drives one shared MediaPlayer through that row's
 * TextureView. playingItem is the only state the parts share. playVideo sets it, and startPlayer
 * and the surface callbacks start playback only for it. stopVideo clears it and restores the
 * cover; it runs on rebinding, scrolling, completion, errors, taps that open a detail page, and
 * surface loss. The list must deliver its scroll events to onScroll for rows that leave the screen
 * to stop.
 */
package com.galvovex.product.home.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.AppConfig;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.newsdetail.DetailVideoActivity;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.widget.ListViewOfNews;
import com.galvovex.product.widget.listvideo.VideoPlayerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of a video column: title, cover and length, source and time, comment count. The play
 * mark plays the video inside its row on the shared VideoPlayerManager player, one row at a time;
 * the video stops when its row scrolls out of sight. The title opens the video's page, the comment
 * count opens it at its comments.
 */
public class VideoColumnAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private static final String TAG = "VideoColumnAdapter";

    private final Activity activity;
    /**
     * Held by reference, not copied: the caller fills it and the adapter reads it on each getView.
     */
    private final ArrayList<HashMap<String, String>> dataList;
    private final Column column;
    /**
     * Used only to count header rows when mapping adapter positions to list positions.
     */
    private final ListViewOfNews listView;
    private final AppConfig config;
    /** The row whose video plays, or null. */
    public VideoHolder playingItem;

    public VideoColumnAdapter(Activity activity, ArrayList<HashMap<String, String>> dataList, Column column, ListViewOfNews listView) {
        this.activity = activity;
        this.dataList = dataList;
        this.column = column;
        this.listView = listView;
        this.config = ((ReaderApplication) activity.getApplication()).appConfig;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.video_column_item, parent, false);
            holder = new VideoHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoHolder) convertView.getTag();
        }
        // A recycled view that still shows the playing video belongs to a row out of sight now.
        if (holder == playingItem && holder.position != position) {
            stopVideo();
        }
        // position is updated after the check above, because that check needs the row the view
        // showed before.
        holder.position = position;
        final HashMap<String, String> item = dataList.get(position);
        holder.titleView.setText(MapUtils.getString(item, "title"));
        holder.lengthView.setText(MapUtils.getString(item, "linkName"));
        // The length label comes from linkName and is hidden when blank; it is set on every bind,
        // so a recycled row never keeps an old label.
        holder.lengthView.setVisibility(StringUtils.isBlank(MapUtils.getString(item, "linkName")) ? View.GONE : View.VISIBLE);
        holder.infoView.setText(activity.getString(R.string.video_column_info,
                MapUtils.getString(item, "source"), DateUtil.formatTime(MapUtils.getString(item, "publishtime"))));
        holder.commentView.setText(activity.getString(R.string.video_column_comments, MapUtils.getInt(item, "countDiscuss")));
        // Only the row now playing keeps its cover and play mark as playback left them; every
        // other row shows both.
        if (holder != playingItem) {
            holder.coverView.setVisibility(View.VISIBLE);
            holder.playView.setVisibility(View.VISIBLE);
        }
        if (config.restrictImageLoading && !config.canLoadImages) {
            holder.coverView.setImageResource(R.drawable.nflogo);
        } else {
            Glide.with(activity).load(MapUtils.getString(item, "picMiddle")).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.nflogo).into(holder.coverView);
        }
        // The listeners are set again on each bind, so on a recycled view they act on the item the
        // row shows now.
        holder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(holder, MapUtils.getString(item, "videoUrl"));
            }
        });
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoDetail(item, false);
            }
        });
        holder.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoDetail(item, true);
            }
        });
        return convertView;
    }

    /**
     * Stops the video playing in another row, then plays url in this one once its surface is
     * there.
     */
    private void playVideo(VideoHolder holder, String url) {
        // The old row is stopped first, because the player is shared and that row's cover must
        // come back.
        stopVideo();
        playingItem = holder;
        holder.url = url;
        holder.playView.setVisibility(View.GONE);
        // If the TextureView has no surface yet, playback waits for onSurfaceTextureAvailable,
        // which relies on the playingItem and url set here.
        if (holder.textureView.isAvailable()) {
            startPlayer(holder, holder.textureView.getSurfaceTexture());
        }
    }

    private void startPlayer(final VideoHolder holder, SurfaceTexture texture) {
        // The Surface wraps the row's texture and is kept on the holder so stopVideo can release
        // it.
        holder.surface = new Surface(texture);
        MediaPlayer player = VideoPlayerManager.getPlayer();
        try {
            // reset returns the shared player to the idle state that setDataSource needs, whatever
            // state the last row left it in.
            player.reset();
            player.setSurface(holder.surface);
            player.setDataSource(holder.url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparing is asynchronous. If the row was stopped or another row took over
                    // meanwhile, playingItem differs, and the cover stays with nothing started.
                    if (holder == playingItem) {
                        holder.coverView.setVisibility(View.GONE);
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVideo();
                }
            });
            player.prepareAsync();
        } catch (IOException e) {
            // A data source that cannot be opened is logged, and the row goes back to its cover.
            LogUtil.logError(TAG, "cannot play " + holder.url + ": " + e);
            stopVideo();
        }
    }

    /** Stops the playing video and shows its row's cover again. */
    public void stopVideo() {
        if (playingItem == null) {
            return;
        }
        // The player is let go before the views are restored and the surface is released.
        // playingItem is cleared last so the calls above still reach the row.
        VideoPlayerManager.release();
        playingItem.coverView.setVisibility(View.VISIBLE);
        playingItem.playView.setVisibility(View.VISIBLE);
        if (playingItem.surface != null) {
            playingItem.surface.release();
            playingItem.surface = null;
        }
        playingItem = null;
    }

    /** Opens the video's page; atComments scrolls it to the comments. */
    private void openVideoDetail(HashMap<String, String> item, boolean atComments) {
        // Playback stops before the page opens, so the row shows its cover when the user comes
        // back.
        stopVideo();
        Bundle bundle = new Bundle();
        bundle.putInt("news_id", MapUtils.getInt(item, "fileId"));
        bundle.putInt("column_id", column.getColumnId());
        bundle.putString("fullNodeName", column.getFullNodeName());
        bundle.putString("leftImageUrl", MapUtils.getString(item, "picMiddle"));
        // atComments travels under isFromList.
        bundle.putBoolean("isFromList", atComments);
        bundle.putSerializable("column", column);
        Intent intent = new Intent(activity, DetailVideoActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (playingItem == null) {
            return;
        }
        // List positions count the list's header rows before the adapter's rows.
        int listPosition = playingItem.position + listView.getHeaderViewsCount();
        // Example: with 1 header row and the playing row at adapter position 4, listPosition is 5.
        // With firstVisibleItem 6 and 5 rows visible (6 to 10), 5 is out of range, so playback
        // stops.
        if (listPosition < firstVisibleItem || listPosition >= firstVisibleItem + visibleItemCount) {
            stopVideo();
        }
    }

    /**
     * The views of one row; while its video plays, also the surface the player draws on.
     */
    public class VideoHolder implements TextureView.SurfaceTextureListener {
        final TextView titleView;
        final TextureView textureView;
        final ImageView coverView;
        final ImageView playView;
        final TextView lengthView;
        final TextView infoView;
        final TextView commentView;
        /**
         * The adapter position this view shows now; getView updates it on every bind.
         */
        int position;
        /**
         * Set when play is tapped, so a surface that arrives later knows what to play.
         */
        String url;
        /**
         * Non-null only between startPlayer and stopVideo; onSurfaceTextureAvailable checks it so
         * a row that already started is not started again.
         */
        public Surface surface;

        VideoHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.video_title);
            textureView = (TextureView) view.findViewById(R.id.video_texture);
            coverView = (ImageView) view.findViewById(R.id.video_cover);
            playView = (ImageView) view.findViewById(R.id.video_play);
            lengthView = (TextView) view.findViewById(R.id.video_length);
            infoView = (TextView) view.findViewById(R.id.video_info);
            commentView = (TextView) view.findViewById(R.id.video_comment);
            // The holder listens to its own texture, so each surface's arrival and loss reach the
            // row it belongs to.
            textureView.setSurfaceTextureListener(this);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Play was tapped before the row's surface was ready.
            if (this == playingItem && surface == null) {
                startPlayer(this, texture);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Losing the surface, as when the view is detached, ends that row's playback.
            if (this == playingItem) {
                stopVideo();
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
