// Stand-in for PLDroidPlayer's PLMediaPlayer (com.pili.pldroid.player): the player behind PLVideoView.
package com.pili.pldroid.player;

/**
 * The player a PLVideoView reports its events from, with the listeners for them.
 */
public class PLMediaPlayer {

    /**
     * Listeners in this stub get a PLMediaPlayer with no state or methods, unlike PLDroidPlayer's,
     * which starts, pauses and seeks the video.
     */
    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer player);
    }

    /**
     * what is an android.media.MediaPlayer MEDIA_INFO_* code.
     */
    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }

    /**
     * errorCode is an android.media.MediaPlayer MEDIA_ERROR_* code. Return true when handled.
     */
    public interface OnErrorListener {
        boolean onError(PLMediaPlayer player, int errorCode);
    }
}
