/*
 * Callback notified with a request description and an opaque handler object.
 */
package app.callback;

public interface RequestCallback extends BaseCallback {
    void onRequest(RequestInfo info, Object handler);
}
