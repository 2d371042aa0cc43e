// Part of the VideoProcessor stand-in (see com.hw.videoprocessor.d_2): the callback's default
// bodies, which an implementation calls after its own; they do nothing more.
package n7;

public final class VideoProcessCallbacks {
    private VideoProcessCallbacks() {
    }

    public static void onError(VideoProcessCallback callback, Exception error) {
    }

    public static void onComplete(VideoProcessCallback callback) {
    }
}
