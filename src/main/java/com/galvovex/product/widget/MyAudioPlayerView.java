/*
 * Inflates the audio bar, wires up the play button and seek bar, and then builds the
 * AudioPlayerController, which reaches the seek bar and surface through getProgressBar and
 * getSurfaceView. The view and the controller share the controller's public mediaPlayer field. The
 * click and seek handlers, updatePlayState and release all read that field and allow for it being
 * null, and release frees the player and sets the field to null. setTitle, setBgImageUrl and
 * hideLoading only change what the bar shows.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;

/**
 * Audio bar: a background picture, play/pause, the title, a seek bar and a loading spinner.
 * Playback runs through the public player (player.playUrl starts a URL).
 */
public class MyAudioPlayerView extends FrameLayout {

    /**
     * Public so callers can reach playUrl; it is set at the end of init, and the listeners
     * registered before it only run after construction.
     */
    public AudioPlayerController player;

    private SurfaceView surfaceView;
    private SeekBar progressBar;
    private ProgressBar loadingView;
    private ImageView playButton;
    private ImageView bgImage;
    private TextView titleText;

    public MyAudioPlayerView(Context context) {
        super(context);
        init(context);
    }

    public MyAudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.my_audio_player_view, this, true);
        // A tiny surface: the controller makes its MediaPlayer when the surface is created.
        surfaceView = (SurfaceView) findViewById(R.id.audio_player_surface);
        progressBar = (SeekBar) findViewById(R.id.audio_player_seekbar);
        loadingView = (ProgressBar) findViewById(R.id.audio_player_loading);
        playButton = (ImageView) findViewById(R.id.audio_player_play);
        bgImage = (ImageView) findViewById(R.id.audio_player_bg);
        titleText = (TextView) findViewById(R.id.audio_player_title);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is updated right after the toggle, from the player's isPlaying at that
                // moment.
                player.togglePlayback();
                updatePlayState();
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
                MediaPlayer mediaPlayer = player.mediaPlayer;
                // Nothing happens before a player exists or while its length is not known (0 or
                // less).
                if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                    // The long product avoids int overflow: progress 1000 of max 1000 on a
                    // one-hour track is 1000 × 3,600,000 ms, beyond int. Progress 30 of 100 on a
                    // 200,000 ms track seeks to 60,000 ms.
                    mediaPlayer.seekTo((int) ((long) seekBar.getProgress() * mediaPlayer.getDuration() / seekBar.getMax()));
                }
            }
        });

        // Built last: it reads the seek bar and the surface.
        player = new AudioPlayerController(this);
    }

    public SeekBar getProgressBar() {
        return progressBar;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setBgImageUrl(String url) {
        // Glide loads the picture asynchronously and sets it into bgImage when it arrives.
        Glide.with(getContext()).load(url).into(bgImage);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shows pause while playing and play otherwise.
     */
    public void updatePlayState() {
        MediaPlayer mediaPlayer = player.mediaPlayer;
        // A missing player counts as not playing, so the play icon shows.
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Stops and frees the player. A new one is made when the surface is next created (the view
     * shown again), and the spinner shows until it is prepared.
     */
    public void release() {
        if (player.mediaPlayer != null) {
            player.mediaPlayer.release();
            // Cleared after release so later reads find null rather than a player that has already
            // been released.
            player.mediaPlayer = null;
        }
        // Puts both the played mark and the buffered mark back at the start.
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        loadingView.setVisibility(View.VISIBLE);
        updatePlayState();
    }
}
