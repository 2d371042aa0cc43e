// Stand-in for MobTech's SMSSDK (cn.smssdk is not served). No SMS is sent: getVerificationCode
// issues a 6-digit code for the phone and keeps it in memory (a test reads it with issuedCode),
// and submitVerificationCode accepts only that code, once. Each outcome goes to every registered
// EventHandler's afterEvent, posted on the main thread, with the SDK's constants.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        if (phone == null || !phone.trim().matches("\\d{5,15}")) {
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("手机号码格式不正确"));
            return;
        }
        synchronized (SMSSDK.class) {
            codes.put(key(country, phone), String.format("%06d", random.nextInt(1000000)));
        }
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean ok;
        synchronized (SMSSDK.class) {
            String issued = codes.get(key(country, phone));
            ok = issued != null && code != null && issued.equals(code.trim());
            if (ok) codes.remove(key(country, phone));
        }
        if (ok) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("验证码不正确"));
        }
    }

    /** The code last issued for this phone and not yet used; null when there is none. */
    public static synchronized String issuedCode(String country, String phone) {
        return codes.get(key(country, phone));
    }

    private static String key(String country, String phone) {
        return (country == null ? "" : country.replace("+", "").trim()) + "/" + (phone == null ? "" : phone.trim());
    }

    private static void answer(int event, int result, Object data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<EventHandler> now;
            synchronized (SMSSDK.class) {
                now = new ArrayList<>(handlers);
            }
            for (EventHandler h : now) h.afterEvent(event, result, data);
        });
    }
}
