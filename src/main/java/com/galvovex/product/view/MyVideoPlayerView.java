/*
 * Wraps a NetVideoPlayer in a player layout. init inflates the controls, wires play, full screen
 * and seeking, and only then builds the player, whose mediaPlayer field this view reads directly
 * to pause, seek and show the play state. setVideoURI starts a load and onVideoPrepared hides the
 * spinner; reset clears the bar between videos, and release frees the player. Full screen takes
 * two steps: the button only asks the activity for a new orientation, then enterFullScreen and
 * exitFullScreen change the height and tell the player.
 */
package com.galvovex.product.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.product.R;

import java.util.Locale;

/**
 * Video player: the picture, a loading spinner, and a bar with play/pause, a seek bar, the length
 * and a full screen button. Playback runs through its NetVideoPlayer. The full screen button turns
 * the activity to landscape (or back); the activity then calls enterFullScreen / exitFullScreen.
 */
public class MyVideoPlayerView extends FrameLayout {

    private SurfaceView surfaceView;
    private SeekBar progressBar;
    private ProgressBar loadingView;
    private ImageView playButton;
    private TextView durationText;
    private NetVideoPlayer videoPlayer;

    // The kind of page that holds the player (10 in an article, 22 on the video page).
    private int mode;
    // Where playback was started from (1: a link in an article).
    private int playFrom;

    /**
     * True between enterFullScreen and exitFullScreen; the full screen button reads it to pick
     * which orientation to ask for.
     */
    private boolean fullScreen;
    // The height the layout gave, restored when full screen ends.
    private int normalHeight;

    public MyVideoPlayerView(Context context) {
        super(context);
        init(context);
    }

    public MyVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.my_video_player_view, this, true);
        surfaceView = (SurfaceView) findViewById(R.id.video_player_surface);
        progressBar = (SeekBar) findViewById(R.id.video_player_seekbar);
        loadingView = (ProgressBar) findViewById(R.id.video_player_loading);
        playButton = (ImageView) findViewById(R.id.video_player_play);
        durationText = (TextView) findViewById(R.id.video_player_duration);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // togglePlayback decides between playing and pausing; the icon is then refreshed
                // from the player's actual state.
                videoPlayer.togglePlayback();
                refreshPlayState();
            }
        });
        findViewById(R.id.video_player_fullscreen).setOnClickListener(new OnClickListener() {
            // The view's context must be an Activity for this cast; the layout itself is not
            // touched here.
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).setRequestedOrientation(fullScreen
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Jumps to the share of the length where the user let go.
                MediaPlayer mediaPlayer = videoPlayer.mediaPlayer;
                // Nothing happens before a player exists or while its length is unknown.
                if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                    // Example: progress 250 of max 1000 on a 200000 ms video seeks to 50000 ms.
                    // The long product keeps values such as 1000 x 3600000 from overflowing an
                    // int.
                    mediaPlayer.seekTo((int) ((long) seekBar.getProgress() * mediaPlayer.getDuration() / seekBar.getMax()));
                }
            }
        });

        // Built last: it reads the seek bar and the surface.
        videoPlayer = new NetVideoPlayer(this, context);
    }

    public SeekBar getProgressBar() {
        return progressBar;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public NetVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPlayFrom(int playFrom) {
        this.playFrom = playFrom;
    }

    /**
     * Shows the length, given in milliseconds, as mm:ss.
     */
    public void setDuration(int duration) {
        // Example: 125000 ms gives 02:05. Minutes are not capped, so 3725000 ms shows 62:05, and
        // any remainder below a second is dropped.
        int seconds = duration / 1000;
        durationText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * Shows pause while playing and play otherwise.
     */
    public void refreshPlayState() {
        MediaPlayer mediaPlayer = videoPlayer.mediaPlayer;
        // Having no mediaPlayer yet counts as not playing.
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void onVideoPrepared() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Clears what the bar shows (progress and length) before another video.
     */
    public void reset() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        durationText.setText("");
        refreshPlayState();
    }

    /**
     * Loads and plays the video at this address; the spinner shows until it is prepared.
     */
    public void setVideoURI(String url) {
        // Shown before setSource so the spinner covers the whole load, until onVideoPrepared hides
        // it.
        loadingView.setVisibility(View.VISIBLE);
        videoPlayer.setSource(url);
    }

    public void pause() {
        MediaPlayer mediaPlayer = videoPlayer.mediaPlayer;
        // Only a playing player is paused, but the icon is refreshed either way.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        refreshPlayState();
    }

    public void release() {
        // The player's own release runs first, and the icon then follows whatever state it leaves.
        videoPlayer.release();
        refreshPlayState();
    }

    /**
     * Fills the screen; called when the activity has turned to landscape.
     */
    public void enterFullScreen() {
        // The guard keeps a second call from saving MATCH_PARENT as the height to return to.
        if (!fullScreen) {
            ViewGroup.LayoutParams params = getLayoutParams();
            normalHeight = params.height;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
            fullScreen = true;
            videoPlayer.setFullScreen(true);
        }
    }

    /**
     * Returns to the layout's height; called when the activity has turned back to portrait.
     */
    public void exitFullScreen() {
        if (fullScreen) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // normalHeight may be a fixed size or a layout constant such as WRAP_CONTENT,
            // whichever the layout gave.
            params.height = normalHeight;
            setLayoutParams(params);
            fullScreen = false;
            videoPlayer.setFullScreen(false);
        }
    }
}
