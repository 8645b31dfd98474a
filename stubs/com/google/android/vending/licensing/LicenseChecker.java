package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence server's client library. No server is asked: every check is refused
 * (dontAllow with a reason that is not the retry code 291), answered later on the main thread as a
 * server's reply would be.
 */
public class LicenseChecker {

    private static final int NOT_LICENSED = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
