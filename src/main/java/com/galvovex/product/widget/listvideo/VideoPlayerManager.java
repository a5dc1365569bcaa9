/*
 * Holds one MediaPlayer in a static field, made lazily by getPlayer, and a flag that records
 * whether pause interrupted playback. resume restarts playback only when the latest pause stopped
 * a playing video. release drops the player so that getPlayer builds a new one. All state is
 * static, so every caller shares the same player.
 */
package com.galvovex.product.widget.listvideo;

import android.media.MediaPlayer;

/**
 * The one video player that the rows of a video list share: a row hands it its surface and its
 * address and starts it. The list pauses it while hidden, resumes it when shown again, and releases
 * it when it goes away.
 */
public class VideoPlayerManager {

    private static MediaPlayer player;
    /** pause() stopped a playing video, so resume() starts it again. */
    private static boolean pausedWhilePlaying;

    /** The shared player, made when first asked for. */
    public static MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    /** Pauses the video that is playing, if any. */
    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            pausedWhilePlaying = true;
        }
    }

    /** Goes on with the video that pause() stopped. */
    public static void resume() {
        if (player != null && pausedWhilePlaying) {
            player.start();
        }
        // Cleared whether or not playback restarted, so a second resume without a new pause does
        // nothing.
        pausedWhilePlaying = false;
    }

    /** Frees the player; the next getPlayer() makes a new one. */
    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        pausedWhilePlaying = false;
    }
}
