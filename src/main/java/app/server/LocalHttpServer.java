/*
 * Serves the app's read-aloud audio over HTTP to clients on the same device. Requests are routed
 * by path prefix in serve. A playlist comes straight from the cache. Each spoken piece is either
 * generated silence or a WAV that synthesize produces once per distinct text and then reuses from
 * the cache directory. All synthesis goes through one lazily created static TextToSpeech engine,
 * and the class lock makes calls run one at a time.
 */
package app.server;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.util.Md5Util;
import com.example.threelibrary.util.TrStatic;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

/**
 * The read-aloud server on 127.0.0.1 (NanoHTTPD). It answers:
 * /connectTest/test with "ok"; /getTtsM3U8/{name}.m3u8 with the playlist cached under name
 * (TrStatic.getCacheValue); /getData/{text}_{pinyin}[.ts] with the text spoken by the device's
 * text-to-speech engine as WAV (a piece with no letters or digits is a short pause).
 */
public class LocalHttpServer extends NanoHTTPD {
    private static final String MIME_M3U8 = "application/vnd.apple.mpegurl";
    private static final String MIME_WAV = "audio/wav";

    public LocalHttpServer(int port) {
        super("127.0.0.1", port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.startsWith("/connectTest/")) {
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "ok");
        }
        if (uri.startsWith("/getTtsM3U8/")) {
            // The cache key is the path after the prefix with one trailing ".m3u8" removed, so
            // "/getTtsM3U8/abc.m3u8" looks up "abc"; a missing value gives 404.
            String m3u8 = TrStatic.getCacheValue(strip(uri.substring("/getTtsM3U8/".length()), ".m3u8"));
            return m3u8 == null ? notFound() : newFixedLengthResponse(Response.Status.OK, MIME_M3U8, m3u8);
        }
        if (uri.startsWith("/getData/")) {
            String piece = strip(uri.substring("/getData/".length()), ".ts");
            // Only the part before the first underscore is spoken: "hi_xyz.ts" becomes piece
            // "hi_xyz" and text "hi".
            int cut = piece.indexOf('_');
            String text = cut >= 0 ? piece.substring(0, cut) : piece;
            // The check matches a letter or digit in any script; text made only of punctuation or
            // spaces gets 300 ms of silence instead of speech.
            if (!text.matches(".*[\\p{L}\\p{N}].*")) {
                byte[] pause = silence(300);
                return newFixedLengthResponse(Response.Status.OK, MIME_WAV, new ByteArrayInputStream(pause), pause.length);
            }
            File wav = synthesize(text);
            if (wav == null) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "speech failed");
            }
            try {
                return newFixedLengthResponse(Response.Status.OK, MIME_WAV, new FileInputStream(wav), wav.length());
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
            }
        }
        return notFound();
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
    }

    private static String strip(String s, String suffix) {
        return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
    }

    // ---- speech: one engine for the app, each text kept as cache/tts/<md5>.wav ----

    private static TextToSpeech tts;
    private static CountDownLatch ready;
    private static volatile boolean ttsOk;

    /**
     * Being synchronized serializes use of the shared engine and its single progress listener, and
     * guards the lazy setup of tts and ready.
     */
    private static synchronized File synthesize(String text) {
        Context context = AppConfig.context;
        if (context == null) {
            return null;
        }
        // Naming the file by the text's MD5 lets repeated text reuse an earlier WAV; a missing or
        // empty file has length 0 and is synthesized again.
        File file = new File(new File(context.getCacheDir(), "tts"), Md5Util.md5(text) + ".wav");
        if (file.length() > 0) {
            return file;
        }
        file.getParentFile().mkdirs();
        try {
            if (tts == null) {
                ready = new CountDownLatch(1);
                tts = new TextToSpeech(context, status -> {
                    ttsOk = status == TextToSpeech.SUCCESS;
                    ready.countDown();
                });
            }
            // If the engine is still starting after 5 s, this call gives up but keeps the engine,
            // so a later call waits on the same latch.
            if (!ready.await(5, TimeUnit.SECONDS)) {
                return null;
            }
            // Startup failed, so the engine is dropped and the next call builds a new one.
            if (!ttsOk) {
                tts.shutdown();
                tts = null;
                return null;
            }
            final CountDownLatch done = new CountDownLatch(1);
            final boolean[] failed = new boolean[1];
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {
                }

                @Override
                public void onDone(String id) {
                    done.countDown();
                }

                @Override
                public void onError(String id) {
                    failed[0] = true;
                    done.countDown();
                }
            });
            // Rejection, no answer within 20 s, or an engine error all delete the partial file, so
            // it is never served later as a cached result.
            if (tts.synthesizeToFile(text, new Bundle(), file, file.getName()) != TextToSpeech.SUCCESS
                    || !done.await(20, TimeUnit.SECONDS) || failed[0]) {
                file.delete();
                return null;
            }
        } catch (InterruptedException e) {
            file.delete();
            // Restores the interrupt flag that await cleared when it threw.
            Thread.currentThread().interrupt();
            return null;
        }
        return file.length() > 0 ? file : null;
    }

    /** A WAV of millis of silence, 16 kHz mono 16-bit. */
    private static byte[] silence(int millis) {
        int rate = 16000;
        // For 300 ms: 16000 * 300 / 1000 * 2 = 9600 data bytes, giving a 9644-byte array whose
        // zero samples play as silence.
        int dataLen = rate * millis / 1000 * 2;
        byte[] b = new byte[44 + dataLen];
        putAscii(b, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: 4 + 24 + 8 + dataLen = 36 +
        // dataLen.
        putInt(b, 4, 36 + dataLen);
        putAscii(b, 8, "WAVEfmt ");
        putInt(b, 16, 16);
        b[20] = 1; // PCM
        b[22] = 1; // mono
        putInt(b, 24, rate);
        // Byte rate is rate * 2 for mono 16-bit; bytes 32 and 34 hold block align 2 and 16 bits
        // per sample.
        putInt(b, 28, rate * 2);
        b[32] = 2;
        b[34] = 16;
        putAscii(b, 36, "data");
        putInt(b, 40, dataLen);
        return b;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            // Writes little-endian, low byte first: 16000 (0x3E80) becomes 0x80, 0x3E, 0, 0.
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
