/*
 * Callback handed a response object together with an opaque handler value.
 */
package app.callback;

public interface ResponseCallback extends BaseCallback {
    void onResponse(anetwork.channel.aidl.e_2 response, Object handler);
}
