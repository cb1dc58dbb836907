package com.tencent.android.tpush.encrypt;

import com.s1.lib.utils.StringCipher;

/** Stand-in for XG push's string cipher: AES (Rijndael) under this stand-in's own key, as Base64 text. */
public class Rijndael {
    private static final StringCipher CIPHER = new StringCipher("xg.push.stand-in");

    public static String encrypt(String plain) {
        return CIPHER.encrypt(plain);
    }

    public static String decrypt(String encrypted) {
        return CIPHER.decrypt(encrypted);
    }
}
