package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence server's client library. No server is asked: every check is refused
 * (dontAllow with NOT_LICENSED), answered later on the main thread as a server's reply would be.
 */
public class LicenseChecker {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
