// Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message), the result of a push command.
package com.igexin.sdk.message;

/**
 * The result of a command sent to the push channel; action names the command.
 */
public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
