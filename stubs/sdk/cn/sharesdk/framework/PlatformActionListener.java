// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework): results of a platform action.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Receives the result of a platform action (Platform.ACTION_*).
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
