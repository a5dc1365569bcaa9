/*
 * Static helpers that share no state. Two private preference files keep what has to outlast a run:
 * "deviceMsg" holds this installation's id and "helpMsg" holds the version the guide was last
 * shown for. The rest are pure checks and conversions: phone and e-mail patterns, dip to pixels,
 * masking a phone number, and AES encryption with Base64 output.
 */
package com.galvovex.product.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.galvovex.mobile.common.VerUpdateHelper;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device facts, input checks and small conversions.
 */
public class DeviceUtils {

    /** Mainland mobile numbers: 11 digits starting with 1 and 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * The id this installation reports to the servers: made once and kept in the preferences
     * "deviceMsg" under "deviceId".
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("deviceMsg", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        // The first call creates 32 hex characters, a random UUID with its dashes removed. commit
        // writes them before returning, so later calls read the same id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", deviceId).commit();
        }
        return deviceId;
    }

    /** The device model, as sent with submissions. */
    public static String getDeviceName(Context context) {
        return Build.MODEL;
    }

    /**
     * Whether the guide should be shown: once for each app version. The version it was shown for
     * is kept in the preferences "helpMsg" under "helpShownVersion"; with markShown the current
     * version is recorded, so the next call answers false.
     */
    public static boolean shouldShowHelp(Context context, boolean markShown) {
        String version = VerUpdateHelper.getVersionCur(context).versionName;
        SharedPreferences prefs = context.getSharedPreferences("helpMsg", Context.MODE_PRIVATE);
        // String.valueOf turns a null versionName into "null" instead of throwing. A version that
        // was never recorded compares as different, so the guide shows.
        boolean show = !String.valueOf(version).equals(prefs.getString("helpShownVersion", null));
        // Without markShown the question can be asked any number of times without changing the
        // answer.
        if (show && markShown) {
            prefs.edit().putString("helpShownVersion", String.valueOf(version)).commit();
        }
        return show;
    }

    /** True for an 11-digit mainland mobile number. */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /** True for text shaped like an e-mail address. */
    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** Density-independent pixels to screen pixels, rounded. */
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A user name for display: a mobile number has its middle four digits hidden. */
    public static String formatUserName(String name) {
        if (isMobileNumber(name)) {
            String phone = name.trim();
            // The trimmed number is used, so "13812345678" becomes "138****5678". Any other name
            // is returned as given, spaces included.
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return name;
    }

    /**
     * AES/CBC/PKCS5 encryption of the text, Base64 without line breaks. Key and IV are taken as
     * UTF-8 bytes, padded with zeros (or cut) to 16 bytes.
     */
    public static String encrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(toBlock(key), "AES"),
                    new IvParameterSpec(toBlock(iv)));
            // Exceptions from the cipher are rethrown unchecked, so callers get a String or an
            // IllegalStateException and never null.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] toBlock(String text) throws UnsupportedEncodingException {
        // The length counts UTF-8 bytes, not characters. Six Chinese characters are 18 bytes, so
        // only the first 16 are kept, and the cut can fall inside a character.
        return Arrays.copyOf(text.getBytes("UTF-8"), 16);
    }

    /** True from Android 4.2 (API 17), where web views can play media without a user gesture. */
    public static boolean isNewApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
