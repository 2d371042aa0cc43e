// Part of the VideoProcessor stand-in (see com.hw.videoprocessor.d_2): what a run reports.
package n7;

public interface VideoProcessCallback {
    void onError(Exception error);

    /** progress is a fraction: 0.5 is half done. */
    void onProgress(float progress);

    void onComplete();
}
