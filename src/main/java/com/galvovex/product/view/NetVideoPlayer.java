/*
 * Plays a network video on the surface of a MyVideoPlayerView and keeps its seek bar in step. A
 * new MediaPlayer is made each time the surface is created and is given any url stored earlier by
 * setSource. Preparation runs asynchronously, and onPrepared starts playback and reports the
 * duration to the view. A timer ticks every second on its own thread; while the video plays and
 * the bar is not pressed, it asks progressHandler to move the bar on the handler's thread. release
 * stops the player and cancels the timer, which cannot be restarted afterwards.
 */
package com.galvovex.product.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import com.galvovex.product.util.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NetVideoPlayer implements MediaPlayer.OnBufferingUpdateListener, 
		MediaPlayer.OnCompletionListener, 
		MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback {
	
	private SeekBar progressBar;
	public MediaPlayer mediaPlayer;
	
	private SurfaceHolder surfaceHolder;
	private MyVideoPlayerView playerView;
	private Context context;
	private String videoUrl;

	/**
	 * onCompletion reads this to decide whether to leave full screen.
	 */
	private boolean fullScreen;  // 当前是否全屏
	// Whether playback starts by itself once the source is prepared.
	private boolean autoPlay = true;
	  
	
	public NetVideoPlayer(MyVideoPlayerView playerView, Context context) {
		this.playerView = playerView;
		this.context = context;
		
		progressBar = playerView.getProgressBar();
		surfaceHolder = playerView.getSurfaceView().getHolder();
		surfaceHolder.addCallback(this);
		
		// The timer and task are field initialisers, so they exist before this line runs. The
		// first tick is immediate and the rest come every 1000 ms.
		progressTimer.schedule(progressTask, 0, 1000);
	}

	public void release() {	
		// 释放播放器
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// A cancelled Timer accepts no new tasks, so progress updates do not resume after release.
		progressTimer.cancel();
	}

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        try {
			// A new player is built each time the surface is created, because setDisplay needs the
			// live holder. The one made for the earlier surface is freed first.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(false);
			mediaPlayer.setDisplay(surfaceHolder);
	        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
	        if (videoUrl != null) {
	        	setSource(videoUrl);
	        }
		} catch (Exception e) {
			LogUtil.logDebug("NetVideoPlayer", "error" + e);
		}
        LogUtil.logDebug("NetVideoPlayer", "surface created");
    }
  
    @Override
    public void surfaceChanged(SurfaceHolder holder, 
							 	 int format, 
							 	 int width, 
							 	 int height) {
        LogUtil.logDebug("NetVideoPlayer", "surface changed");
    }  

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.logDebug("NetVideoPlayer", "surface destroyed");
    }

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		try {
			// percent is the buffered percentage and is used unscaled.
			progressBar.setSecondaryProgress(percent);
			if (mediaPlayer.getDuration() > 0) {
				// Used only for the log. Example: bar max 100, position 30000 ms and duration
				// 120000 ms give 25.
				int currentProgress = progressBar.getMax() 
						* mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
				LogUtil.logInfo(currentProgress + "% play", percent + "% buffer");
			} else {
				LogUtil.logInfo("0% play", percent + "% buffer");
			}
		} catch (Exception e) {
			LogUtil.logDebug("NetVideoPlayer", e.toString());
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer player) {
		progressBar.setProgress(0);
		
		int currentPosition = player.getCurrentPosition();
		// A zero position skips leaving full screen. Otherwise the activity is forced to portrait
		// and the player view is hidden.
		if (fullScreen && currentPosition != 0) {
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			playerView.setVisibility(View.GONE);
		}
		playerView.refreshPlayState();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Playback starts once preparation finishes, unless auto play was turned off.
		if (autoPlay) {
			player.start();
		}
		playerView.setDuration(mediaPlayer.getDuration());
		playerView.refreshPlayState();
		
		playerView.onVideoPrepared();	
		
		LogUtil.logDebug("NetVideoPlayer", "onPrepared");
	}

	public void setSource(String url) {
		try {
			// The url is stored first, so if no player exists yet, surfaceCreated applies it
			// later.
			videoUrl = url;
			if (mediaPlayer != null) {
				// reset puts the player back in the idle state that setDataSource requires;
				// onPrepared follows once prepareAsync finishes.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void togglePlayback() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
			}
		}
	}
	
	public void setFullScreen(boolean isFullScreen) {
		fullScreen = isFullScreen;
	}

	/**
	 * Whether a prepared source starts playing by itself (the default) or waits for
	 * togglePlayback.
	 */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
		
	private Timer progressTimer = new Timer();	
	/**
	 * Runs on the Timer thread, so it only posts a message and leaves the seek bar to
	 * progressHandler.
	 */
	TimerTask progressTask = new TimerTask() {

		@Override  
        public void run() {  
            if (mediaPlayer == null) {  
                return;  
            }    
            try{
            	 if (mediaPlayer.isPlaying() && !progressBar.isPressed()) {  
                     progressHandler.sendEmptyMessage(0);  
                 }    
            } catch (Exception e) {
            	e.printStackTrace();		
			}            
        }
    };
    
    /**
     * Bound to the looper of the thread that constructs this object, which must have one, usually
     * the main thread.
     */
    Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer != null) {
				int position = mediaPlayer.getCurrentPosition();
		        int duration = mediaPlayer.getDuration();		        
		        
		        if (duration > 0) {  	
		            // Scales the position onto the bar. Example: max 1000, position 45000 ms and
		            // duration 90000 ms give 500.
		            long pos = progressBar.getMax() * position / duration;  
		            progressBar.setProgress((int)pos);  
		        }  
			}
		}
	};
}
