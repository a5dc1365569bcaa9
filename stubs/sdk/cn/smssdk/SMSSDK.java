// Stand-in for SMSSDK (cn.smssdk): sends and checks SMS verification codes.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Verification codes without an SMS gateway: getVerificationCode makes a random 4-digit code,
 * keeps it for the phone and logs it (tag "SMSSDK") instead of texting it; tests read it with
 * getSentCode. submitVerificationCode accepts only the code last made for that phone. Results go
 * to every registered EventHandler on the main thread.
 */
public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * On success the data is Boolean.FALSE: the number is not verified without a typed code.
     */
    public static void getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone, code);
        Log.i(TAG, "verification code for " + country + " " + phone + ": " + code);
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /**
     * On success the data is a map with "country" and "phone".
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        String sent = codes.get(phone);
        if (sent != null && sent.equals(code)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code for " + phone));
        }
    }

    /**
     * The code last made for that phone, or null when none was made.
     */
    public static String getSentCode(String phone) {
        return codes.get(phone);
    }

    private static void answer(final int event, final int result, final Object data) {
        // Handlers are called on the main looper here, while SMSSDK calls afterEvent from a
        // background thread, so a handler that updates views directly works here but would run off
        // the main thread with SMSSDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
