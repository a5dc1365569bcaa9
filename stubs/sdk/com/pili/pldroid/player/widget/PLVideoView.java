// Stand-in for PLDroidPlayer's PLVideoView (com.pili.pldroid.player.widget), built on Android's VideoView.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.pili.pldroid.player.PLMediaPlayer;

/**
 * Android's VideoView with PLDroid's listeners adapted to it, and a buffering indicator that is
 * shown from setVideoPath until the video is prepared (or stopped) and while the player buffers.
 */
public class PLVideoView extends VideoView {

    /**
     * Every listener gets this one empty object, not the player that is playing, unlike
     * PLDroidPlayer, whose listeners receive its live PLMediaPlayer.
     */
    private final PLMediaPlayer player = new PLMediaPlayer();
    private View bufferingIndicator;
    private PLMediaPlayer.OnPreparedListener onPreparedListener;
    private PLMediaPlayer.OnInfoListener onInfoListener;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                showBuffering(false);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showBuffering(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    showBuffering(false);
                }
                return onInfoListener != null && onInfoListener.onInfo(player, what, extra);
            }
        });
    }

    @Override
    public void setVideoPath(String path) {
        showBuffering(true);
        super.setVideoPath(path);
    }

    @Override
    public void stopPlayback() {
        showBuffering(false);
        super.stopPlayback();
    }

    /**
     * The view shown while the player buffers.
     */
    public void setBufferingIndicator(View indicator) {
        this.bufferingIndicator = indicator;
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnCompletionListener(final PLMediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(player);
            }
        });
    }

    public void setOnErrorListener(final PLMediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showBuffering(false);
                return listener.onError(player, what);
            }
        });
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
