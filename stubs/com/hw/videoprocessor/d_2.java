// Stand-in for VideoProcessor's builder (com.hw.videoprocessor, a MediaCodec re-encoder, not served),
// called under its shortened names: b(context) makes it, q(input), t(output), s(width), r(height),
// p(bitrate), v(callback) set it up and u() runs it. It does no re-encoding: u() copies the input
// file to the output path on the calling thread and reports onProgress(1), then onComplete(), or
// onError with the reason.
package com.hw.videoprocessor;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import n7.VideoProcessCallback;

public class d_2 {
    private String input, output;
    private VideoProcessCallback callback;

    public static d_2 b(Context context) {
        return new d_2();
    }

    public d_2 q(String input) {
        this.input = input;
        return this;
    }

    public d_2 t(String output) {
        this.output = output;
        return this;
    }

    public d_2 s(int width) {
        return this;
    }

    public d_2 r(int height) {
        return this;
    }

    public d_2 p(int bitrate) {
        return this;
    }

    public d_2 v(VideoProcessCallback callback) {
        this.callback = callback;
        return this;
    }

    public void u() throws Exception {
        try {
            Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        if (callback != null) {
            callback.onProgress(1f);
            callback.onComplete();
        }
    }
}
