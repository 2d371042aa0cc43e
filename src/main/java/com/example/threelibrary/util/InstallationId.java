/*
 * Returns an ID that stays the same for one installation of the app. The first call creates a file
 * INSTALLATION in the internal files directory holding a random UUID. Later calls read that file
 * back, and the value is then cached in a static field for the life of the process.
 */
package com.example.threelibrary.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

    private static String so;

    /**
     * 获取本次安装的唯一id
     */
    public synchronized static String getInstallationId(Context context) {
        if (so == null) {
            File file = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!file.exists()) {
                    writeInstallationFile(file);
                }
                so = readInstallationFile(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return so;
    }

    /**
     * 读取保存后的ID
     */
    private static String readInstallationFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Reads the whole file; a UUID string is 36 ASCII characters, so the default charset
            // decodes it unchanged.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } finally {
            f.close();
        }
    }

    /**
     * 保存
     */
    private static void writeInstallationFile(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            String devId = UUID.randomUUID().toString();
            out.write(devId.getBytes());
        } finally {
            out.close();
        }
    }

}
