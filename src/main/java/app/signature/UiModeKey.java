/*
 * Combines the key obtained from ContextSignature with the night-mode bits of the current
 * configuration, so light and dark mode give different values. a feeds the wrapped key, then the
 * mode as four bytes, into a digest. equals and hashCode use the same two values, which keeps them
 * consistent with each other.
 */
package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import m3.k;

public final class UiModeKey implements q2.c_2 {
    private final q2.c_2 key;
    private final int uiMode;

    private UiModeKey(int uiMode, q2.c_2 key) {
        this.uiMode = uiMode;
        this.key = key;
    }

    public static q2.c_2 create(Context context) {
        q2.c_2 key = ContextSignature.obtain(context);
        // Masks to the night bits only, so changes to other uiMode bits leave the value unchanged.
        int uiMode = Configuration.UI_MODE_NIGHT_MASK & context.getResources().getConfiguration().uiMode;
        return new UiModeKey(uiMode, key);
    }

    @Override
    public void a(MessageDigest messageDigest) {
        key.a(messageDigest);

        // ByteBuffer is big-endian by default, so UI_MODE_NIGHT_YES (0x20) adds the bytes 00 00 00
        // 20.
        messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        // Only another UiModeKey can compare equal.
        if (o instanceof UiModeKey) {
            UiModeKey other = (UiModeKey) o;
            return uiMode == other.uiMode && key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return k.p(key, uiMode);
    }
}
