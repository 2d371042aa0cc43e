package com.example.threelibrary.util;

import com.example.threelibrary.AppConfig;

import java.io.File;

/** Paths for images the app writes (saved bitmaps), and making their folders. */
public final class FolderUtils {
    private FolderUtils() {
    }

    /** A new, unused PNG path under the app's image folder. */
    public static String newImagePath() {
        return FileSizeFormat.getRootDir(AppConfig.context) + "/img/" + System.currentTimeMillis() + ".png";
    }

    /** Makes the folder that will hold path; true when it exists afterwards. */
    public static boolean ensureParentDir(String path) {
        File parent = new File(path).getParentFile();
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }
}
