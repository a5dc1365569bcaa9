// Stand-in for iFlytek MSC's SynthesizerListener (com.iflytek.cloud): the steps of one spoken text.
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Follows one startSpeaking call. Percent values run 0..100; beginPos and endPos are character
 * positions in the text.
 */
public interface SynthesizerListener {

    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /**
     * error is null when the whole text was spoken.
     */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
