// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): one share / sign-in platform.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * A share and sign-in platform. There are no platform apps or accounts here: showUser signs in a
 * fixed user made from the platform name (id "<NAME>-user", name "<NAME> User") and reports that
 * user's profile to the listener on the main thread.
 */
public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String nicknameKey;
    private final String avatarKey;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    /**
     * nicknameKey and avatarKey name the profile entries this platform reports (null for none).
     */
    protected Platform(String name, String nicknameKey, String avatarKey) {
        this.name = name;
        this.nicknameKey = nicknameKey;
        this.avatarKey = avatarKey;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Turns single sign-on through the platform's own app off (true) or on. With no platform
     * apps here, sign-in is the same either way.
     */
    public void SSOSetting(boolean disable) {
    }

    /**
     * What the last share through this platform sent (title, titleUrl, url, text, imagePath,
     * imageUrl), or null. The stand-in's own record, for checking a share; the SDK has no such call.
     */
    public HashMap<String, Object> lastShared;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Signs in (account is ignored), fills the PlatformDb and reports the profile with
     * ACTION_USER_INFOR.
     */
    public void showUser(String account) {
        // The profile is posted to the main looper here, while ShareSDK calls
        // PlatformActionListener from a background thread, so a listener that updates views
        // directly works here but would run off the main thread with ShareSDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String userId = name + "-user";
                db.userId = userId;
                db.userName = name + " User";
                HashMap<String, Object> profile = new HashMap<>();
                if (nicknameKey != null) {
                    profile.put(nicknameKey, db.userName);
                }
                if (avatarKey != null) {
                    profile.put(avatarKey, "https://avatar.invalid/" + userId + ".png");
                }
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, profile);
                }
            }
        });
    }

    /**
     * What one share sends. Values live in a map, which is also what a share reports back.
     */
    public static class ShareParams {

        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = params;
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }
}
