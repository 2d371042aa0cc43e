package com.example.threelibrary.util;

import java.util.regex.Pattern;

/** Small string checks, and the file name that upload keys end with. */
public final class StringUtils2 {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    private StringUtils2() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Equal texts, where null equals null. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A content:// URI (as the picker gives on newer Android) rather than a file path. */
    public static boolean isContentUri(String path) {
        return path != null && path.startsWith("content://");
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /** The last part of a path or URL: "/a/b/c.jpg" gives "c.jpg". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int cut = path.indexOf('?');
        String p = cut >= 0 ? path.substring(0, cut) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }
}
