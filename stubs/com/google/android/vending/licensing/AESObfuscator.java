package com.google.android.vending.licensing;

/**
 * Stand-in for the licence server's client library: holds what would key the stored answers.
 */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
