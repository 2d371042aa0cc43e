/*
 * Callback handed a status description together with an opaque handler value.
 */
package app.callback;

public interface StatusCallback extends BaseCallback {
    void onStatus(StatusInfo status, Object handler);
}
