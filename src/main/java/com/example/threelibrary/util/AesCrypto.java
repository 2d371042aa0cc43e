package com.example.threelibrary.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding for response bodies: the body is Base64 of the cipher text, the key (16, 24 or
 * 32 bytes) and the 16-byte IV are given as UTF-8 text.
 */
public final class AesCrypto {
    private AesCrypto() {
    }

    /** The plain text; throws when data is not Base64 or does not decrypt with this key and IV. */
    public static String decrypt(String key, String iv, String data) throws GeneralSecurityException {
        byte[] cipherText;
        try {
            cipherText = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("body is not Base64", e);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }
}
