/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters. Null or empty
 * input returns an empty string, and so does a missing MD5 algorithm.
 */
package com.example.threelibrary.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII input hashes as that
                // charset's encoding.
                byte[] result = digest.digest(content.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : result) {
                    // 此处为result转换成16进制字符串
                    int number = b & 0xff;
                    String str = Integer.toHexString(number);
                    if (str.length() == 1) {
                        sb.append("0");
                    }
                    sb.append(str);
                }
                // 标准的md5加密后的结果
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
