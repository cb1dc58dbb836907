/*
 * Derives a fixed AES key once in the constructor and reuses it for every encrypt and decrypt
 * call, and each call builds a new Cipher. encrypt turns UTF-8 text into Base64 with no line
 * breaks, and decrypt reverses that. Text only round-trips with an instance built from the same
 * key string.
 */
package com.s1.lib.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES over a key derived from the given text; the cipher text is Base64. Failures are unchecked. */
public class StringCipher {
    private final SecretKeySpec key;

    public StringCipher(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            // Only the first 16 of the 32 SHA-256 bytes are kept, so any key string gives a key of
            // exactly 16 bytes.
            this.key = new SecretKeySpec(digest, 0, 16, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] run(int mode, byte[] input) {
        try {
            // A new Cipher on each call means calls on different threads never share cipher state.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(java.nio.charset.StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String text) {
        // Bad Base64 throws from Base64.decode directly. Cipher text made under another key
        // usually fails in doFinal and comes out as IllegalStateException.
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), java.nio.charset.StandardCharsets.UTF_8);
    }
}
