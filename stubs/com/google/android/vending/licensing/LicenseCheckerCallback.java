package com.google.android.vending.licensing;

/**
 * Stand-in for the licence server's client library: the callback a check answers through.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
