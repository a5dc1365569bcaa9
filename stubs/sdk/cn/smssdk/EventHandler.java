// Stand-in for SMSSDK's EventHandler (cn.smssdk): receives the results of SMS code requests.
package cn.smssdk;

/**
 * Receives each SMSSDK result on the main thread: event is SMSSDK.EVENT_*, result is
 * SMSSDK.RESULT_COMPLETE on success, and data is the event's data or, on failure, a Throwable.
 */
public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
