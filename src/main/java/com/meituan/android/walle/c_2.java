/*
 * Reads an id-keyed payload out of an APK file. a gets a map of payloads from b, looks up the
 * given id and copies that buffer's bytes with c. d decodes those bytes as UTF-8. An IOException
 * or ZipParseException while reading, a null map or an absent id gives null.
 */
package com.meituan.android.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

import parsing.ZipParseException;

public final class c_2 {

    public static byte[] a(File apk, int id) {
        Map<Integer, ByteBuffer> payloadMap = b(apk);
        if (payloadMap == null) return null;
        ByteBuffer result = payloadMap.get(id);
        if (result == null) return null;
        return c(result);
    }

    private static Map<Integer, ByteBuffer> b(File apk) {
        RandomAccessFile apkRandomAccess = null;
        FileChannel apkFileChannel = null;
        try {
            // The file is opened read-only, and the finally block closes the channel and then the
            // file whether parsing succeeds or throws, ignoring errors on close.
            apkRandomAccess = new RandomAccessFile(apk, "r");
            apkFileChannel = apkRandomAccess.getChannel();
            Map<Integer, ByteBuffer> idValuePairs = a_2.f((ByteBuffer) a_2.b(apkFileChannel).a());
            return idValuePairs;
        } catch (IOException e) {
        } catch (ZipParseException e) {
        } finally {
            if (apkFileChannel != null) {
                try {
                    apkFileChannel.close();
                } catch (IOException ignored) {
                }
            }
            if (apkRandomAccess != null) {
                try {
                    apkRandomAccess.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    private static byte[] c(ByteBuffer result) {
        // Copies from position to limit, offset by the backing array's start, so a slice of a
        // larger buffer yields only its own bytes; the buffer must be backed by an accessible
        // array.
        return Arrays.copyOfRange(result.array(), result.arrayOffset() + result.position(),
            result.arrayOffset() + result.limit());
    }

    public static String d(File apk, int id) {
        byte[] payload = a(apk, id);
        if (payload == null) return null;
        String payloadString = null;
        try {
            // Java always supports UTF-8, so the catch below does not run in practice.
            payloadString = new String(payload, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return payloadString;
    }
}
