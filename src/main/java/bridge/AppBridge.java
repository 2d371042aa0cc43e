package bridge;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * What the base library asks of the app that it runs in: the app's music and download services, whether
 * the app's home screen is running, and the SMS verification codes.
 */
public interface AppBridge {
    /** The download service's intent, or null where the app has none. */
    Intent createIntent(Context context);

    boolean isHomeActive();

    void sendVerificationCode(String country, String phone);

    Intent getMusicServiceIntent(Context context);

    Service getService(IBinder binder);

    void unregisterSmsHandlers();

    /** Checks the code; on success posts an EventMessage with the given type and the phone. */
    void submitVerificationCode(String country, String phone, String code, Integer type);
}
