package com.galvovex.product.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 统一使用音频播放工具来播放音频
 */
public class AudioPlayerUtil {

	//	提供单例的MediaPlayer
	private static MediaPlayer player;

	/**
	 * 停止音频 并重置播放器 内含判逻
	 */
	public static void stop() {
		// Resets in any state, so a source still being prepared does not start afterwards.
		if (player != null) {
			player.reset();
		}
	}

	/**
	 * @param dataSource 要播放的音频的链接或者文件路径
	 * @param listener   播放完成监听，可传null
	 */
	public static void play(String dataSource, MediaPlayer.OnCompletionListener listener) {
		//播放前先监测当前状态
		if (player == null) {
			player = new MediaPlayer();
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false tells MediaPlayer the error was not handled, so the
					// completion listener is called as well.
					player.reset();
					return false;
				}
			});
		} else {
			// reset() returns the shared player to the idle state, which setDataSource requires.
			player.reset();
		}
		// Failures while setting the source are only printed, so the player stays unstarted and
		// the caller is not told.
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(listener);
			player.setDataSource(dataSource); // 设置数据源
			// Playback starts in onPrepared once the asynchronous preparation finishes.
			player.prepareAsync(); // 准备完成后自动播放
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					player.start();
				}
			});
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}


}
