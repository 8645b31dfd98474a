/*
 * Encrypts and decrypts strings with a key derived from a key string. encrypt_v2 prepends a fresh
 * random IV to the cipher text and Base64-encodes the result without line breaks. decrypt_v2
 * splits that layout apart again. Both methods derive the key the same way through keySpec.
 */
package eu.valriza.tools.wifiauto.other;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with a random IV before the cipher text, as Base64 text.
 */
public class Crypto {

    private static final String KEY = "wifiauto.settings.key";

    public static String getKey() {
        return KEY;
    }

    /**
     * SHA-256 gives 32 bytes, and the first 16 become an AES-128 key, so equal strings always give
     * equal keys.
     */
    private static SecretKeySpec keySpec(String s_key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(s_key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encrypt_v2(String s_key, String s_text) throws GeneralSecurityException {
        // A new IV on each call means the same text encrypts to a different result each time.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(s_key), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(s_text.getBytes(StandardCharsets.UTF_8));
        // The output is the 16-byte IV followed by the cipher text. A 5-byte text pads to one
        // 16-byte block, giving 32 bytes and 44 Base64 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + data.length);
        System.arraycopy(data, 0, out, iv.length, data.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt_v2(String s_key, String s_text) throws GeneralSecurityException {
        byte[] in = Base64.decode(s_text, Base64.NO_WRAP);
        // Anything no longer than the IV has no cipher text and is rejected before decrypting.
        if (in.length <= 16) throw new GeneralSecurityException("short input");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are the IV, and the rest is decrypted as UTF-8 text.
        cipher.init(Cipher.DECRYPT_MODE, keySpec(s_key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
