package com.example.threelibrary.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns an app id or tag into one URL path segment (the user agreement and privacy pages are served
 * under /per/{segment} and /pri/{segment}): URL-safe Base64 of its UTF-8 bytes, without padding.
 */
public final class ChannelCodec {
    private ChannelCodec() {
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
