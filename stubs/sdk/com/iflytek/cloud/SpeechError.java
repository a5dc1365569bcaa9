// Stand-in for iFlytek MSC's SpeechError (com.iflytek.cloud): an error of a speech session.
package com.iflytek.cloud;

/**
 * An error code with its description.
 */
public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    /**
     * The description, followed by the error code when withCode is true.
     */
    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
    }
}
