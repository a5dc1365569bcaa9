// Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message), a pass-through message.
package com.igexin.sdk.message;

/**
 * A pass-through message: the payload bytes the sender pushed and the ids that name it.
 */
public class GTTransmitMessage {

    private final byte[] payload;
    private final String messageId;
    private final String taskId;
    private final String payloadId;

    public GTTransmitMessage(byte[] payload, String messageId, String taskId, String payloadId) {
        this.payload = payload;
        this.messageId = messageId;
        this.taskId = taskId;
        this.payloadId = payloadId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getPayloadId() {
        return payloadId;
    }
}
