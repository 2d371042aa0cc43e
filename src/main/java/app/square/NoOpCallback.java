package app.square;

import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;

/**
 * Callback that ignores every outcome, for requests whose result is not needed.
 */
class NoOpCallback implements TrStatic.HttpCallback {
    @Override public void onSuccess(String result, int type) { /* no-op for empty callback overrides */ }
    @Override public void onFinished() { /* no-op for empty callback overrides */ }
    @Override public void onError(Throwable ex, boolean isOnCallback) { /* no-op for empty callback overrides */ }
    @Override public void onCancelled(Callback.CancelledException cex) { /* no-op for empty callback overrides */ }
}
