/*
 * Carries a numeric code and a text message to the member screens; both fields are public and can
 * be changed after construction.
 */
package com.galvovex.product.membercenter.event;

/**
 * A note to the member screens; code -1 means the offline download has finished.
 */
public class MessageEvent {

    public int code;
    public String msg;

    public MessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
