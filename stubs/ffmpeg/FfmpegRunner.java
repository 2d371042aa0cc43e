// Stand-in for the native FFmpeg runner (an FFmpeg build for Android, not served): it does no
// re-encoding. execute() takes an ffmpeg command line ("-i <input> ... <output>"), copies the input
// file to the output path, so the output holds the input video, and reports it to the callback
// on the main thread: onProgress(100), then onSuccess(output path), or onFail(reason).
package ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FfmpegRunner {
    /** What a run reports. Every method has a body, so a caller overrides only what it needs. */
    public interface Callback {
        default void onSuccess(String message) {
        }

        default void onFail(String message) {
        }

        default void onProgress(long progress) {
        }
    }

    /** The same callback under its other name. */
    public interface ResultCallback extends Callback {
    }

    private static final FfmpegRunner INSTANCE = new FfmpegRunner();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public static FfmpegRunner getInstance() {
        return INSTANCE;
    }

    public void execute(String[] commands, Callback callback) {
        cancelled = false;
        main.post(() -> {
            if (cancelled) {
                return;
            }
            String input = null;
            for (int i = 0; i + 1 < commands.length; i++) {
                if ("-i".equals(commands[i])) {
                    input = commands[i + 1];
                }
            }
            String output = commands.length > 0 ? commands[commands.length - 1] : null;
            try {
                if (input == null || output == null || output.equals(input)) {
                    throw new IllegalArgumentException("no input or output in the command");
                }
                File out = new File(output);
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                Files.copy(new File(input).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                callback.onFail(String.valueOf(e.getMessage()));
                return;
            }
            callback.onProgress(100);
            callback.onSuccess(output);
        });
    }

    /** Drops a run that has not started yet. */
    public void cancel() {
        cancelled = true;
    }
}
