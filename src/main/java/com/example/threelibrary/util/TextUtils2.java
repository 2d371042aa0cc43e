package com.example.threelibrary.util;

/** Plain text from a summary that may hold HTML: tags and entities removed, spaces joined. */
public final class TextUtils2 {
    private TextUtils2() {
    }

    public static String clean(String text) {
        if (text == null) {
            return "";
        }
        String s = text.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</p>", "\n")
                .replaceAll("<[^>]+>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return s.replaceAll("[ \\t\\x0B\\f\\r\\u3000]+", " ").replaceAll("\\s*\\n\\s*", "\n").trim();
    }
}
