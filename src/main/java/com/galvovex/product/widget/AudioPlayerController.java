/*
 * Plays a network audio stream through a MediaPlayer bound to the view's surface, and keeps the
 * view's seek bar in step with playback. A Timer ticks once a second on its own thread. While the
 * player is playing and the bar is not pressed, each tick posts a message to a Handler, which sets
 * the bar's progress. A new player is built each time the surface is created, and playUrl only
 * prepares once a player exists. The last URL is kept, so a URL given before the surface exists
 * starts when it arrives, and onPrepared then begins playback and updates the view.
 */
package com.galvovex.product.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.galvovex.product.util.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerController implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback
{

	public MediaPlayer mediaPlayer;

	private MyAudioPlayerView playerView;
	private SeekBar progressBar;
	private SurfaceHolder surfaceHolder;

	private String mediaUrl;
	/**
	 * Scheduled in the constructor. surfaceDestroyed cancels and clears it, and surfaceCreated
	 * builds a new one when it is null.
	 */
	private Timer progressTimer = new Timer();

	public AudioPlayerController(MyAudioPlayerView view) {
		playerView = view;
		progressBar = playerView.getProgressBar();

		surfaceHolder = playerView.getSurfaceView().getHolder();
		surfaceHolder.addCallback(this);
		progressTimer.schedule(progressTask, 0, 1000);

	}

	/**
	 * Runs on the timer thread, so it only checks state and leaves the seek bar update to
	 * progressHandler.
	 */
	TimerTask progressTask = new TimerTask() {

		@Override
		public void run() {
			if (mediaPlayer == null)
				return;
			if (mediaPlayer.isPlaying() && progressBar.isPressed() == false) {
				progressHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * A Handler built with no Looper uses the looper of the thread that constructs the controller,
	 * so handleMessage runs on that thread.
	 */
	Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (mediaPlayer == null)
				return;
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();

			// A zero or negative duration skips the update, which also avoids dividing by zero.
			if (duration > 0) {
				// Example: max 100, position 30000 ms and duration 120000 ms give 100 * 30000 /
				// 120000 = 25.
				long pos = progressBar.getMax() * position / duration;
				progressBar.setProgress((int) pos);
			}
		}

	};

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// MediaPlayer reports the buffered amount as a percentage, which is shown as the bar's
		// secondary progress.
		progressBar.setSecondaryProgress(bufferingProgress);
		if (mediaPlayer.getDuration() > 0) {
			int currentProgress = progressBar.getMax()
					* mediaPlayer.getCurrentPosition()
					/ mediaPlayer.getDuration();
			LogUtil.logInfo(currentProgress + "% play", bufferingProgress + "% buffer");
		} else {
			LogUtil.logInfo("0% play", bufferingProgress + "% buffer");
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Reached when the prepareAsync started in playUrl finishes, so playback begins as soon as
		// the source is ready.
		mp.start();
		playerView.hideLoading();
		playerView.updatePlayState();
		LogUtil.logDebug("NetVideoPlayer", "onPrepared");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtil.logDebug("NetVideoPlayer", "surface changed");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The progress timer stopped with the last surface starts again with this one.
		if (progressTimer == null) {
			progressTimer = new Timer();
			progressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The new timer delegates to the existing progressTask, because a TimerTask
					// instance can be scheduled only once.
					progressTask.run();
				}
			}, 0, 1000);
		}
		try {
			// The player made for an earlier surface is freed before its replacement is made.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			// Restarts the URL last passed to playUrl, which may have been set before any surface
			// existed.
			if(mediaUrl != null) playUrl(mediaUrl);
		} catch (Exception e) {
			LogUtil.logDebug("NetVideoPlayer", "error" + e);
		}
		LogUtil.logDebug("NetVideoPlayer", "surface created");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The view is gone (hidden or its screen closed): its timer thread ends.
		progressTimer.cancel();
		progressTimer = null;
		LogUtil.logDebug("NetVideoPlayer", "surface destroyed");
	}

	// 播放网络音频
	public void playUrl(String videoUrl) {
		try {
			// Stored even when there is no player yet, so that surfaceCreated can start it later.
			mediaUrl = videoUrl;
			if(mediaPlayer != null){
				// reset returns the player to the idle state, the only state in which
				// setDataSource is allowed.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(videoUrl);
				mediaPlayer.prepareAsync();// 准备，包括缓冲，是异步的过程,准备好了调用回调函数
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
		// Does nothing until the first surface has created a player.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
			}
		}
	}
}
