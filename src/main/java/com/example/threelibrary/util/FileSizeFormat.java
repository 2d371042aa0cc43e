package com.example.threelibrary.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** The app's files root, file sizes and their display, and emptying a folder. */
public final class FileSizeFormat {
    private FileSizeFormat() {
    }

    /** The app's own files folder; caches, downloads and images live under it. */
    public static String getRootDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** A byte count for display: "512 B", "1.5 KB", "12.3 MB", "1.02 GB". */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024f);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2f GB", bytes / (1024f * 1024 * 1024));
    }

    /** The size of a file, or of everything in a folder; 0 when the path does not exist. */
    public static long getFileSize(String path) {
        return path == null ? 0 : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /** Deletes everything inside dir; the folder itself stays. */
    public static void clearDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDir(child);
            }
            child.delete();
        }
    }
}
