// Stand-in for iFlytek MSC's SpeechSynthesizer (com.iflytek.cloud): reads a text aloud.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Speaks without sound: startSpeaking walks the listener through the steps of reading the text
 * on the main looper. After BEGIN_DELAY_MS it reports the text buffered and onSpeakBegin, then
 * every STEP_DELAY_MS onSpeakProgress over the next tenth of the text, and after the last part
 * onCompleted(null). pauseSpeaking holds the progress until resumeSpeaking; stopSpeaking and
 * destroy end it without onCompleted. A new startSpeaking replaces the text being spoken.
 */
public class SpeechSynthesizer {

    private static final long BEGIN_DELAY_MS = 100;
    private static final long STEP_DELAY_MS = 200;
    private static final int STEPS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Parameters are only stored, removed and cleared here. Nothing in this stub reads them, so
     * voice, speed, pitch and volume change nothing, unlike iFlytek's synthesizer, which applies
     * them to the speech it plays.
     */
    private final HashMap<String, String> parameters = new HashMap<>();
    private SynthesizerListener listener;
    private String text;
    private int spoken;
    private boolean speaking;
    private boolean paused;
    private Runnable next;

    private final Runnable begin = new Runnable() {
        @Override
        public void run() {
            listener.onBufferProgress(100, 0, text.length(), null);
            listener.onSpeakBegin();
            schedule(progress);
        }
    };

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            int length = text.length();
            int from = spoken;
            spoken = Math.min(length, spoken + Math.max(1, (length + STEPS - 1) / STEPS));
            listener.onSpeakProgress(length == 0 ? 100 : spoken * 100 / length, from, spoken);
            if (spoken < length) {
                schedule(progress);
            } else {
                // Cleared first, so onCompleted may start the next text.
                SynthesizerListener done = listener;
                speaking = false;
                listener = null;
                done.onCompleted(null);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    /**
     * Makes a synthesizer and tells initListener, on the main thread, that it is ready.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    /**
     * Sets one parameter; a null value removes it, and a null SpeechConstant.PARAMS clears all.
     */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        cancel();
        this.text = text;
        this.listener = listener;
        spoken = 0;
        speaking = true;
        paused = false;
        next = begin;
        handler.postDelayed(begin, BEGIN_DELAY_MS);
        return ErrorCode.SUCCESS;
    }

    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(next);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.postDelayed(next, STEP_DELAY_MS);
        }
    }

    public void stopSpeaking() {
        cancel();
    }

    public boolean destroy() {
        cancel();
        parameters.clear();
        return true;
    }

    private void schedule(Runnable step) {
        next = step;
        handler.postDelayed(step, STEP_DELAY_MS);
    }

    private void cancel() {
        handler.removeCallbacks(begin);
        handler.removeCallbacks(progress);
        speaking = false;
        paused = false;
        listener = null;
    }
}
