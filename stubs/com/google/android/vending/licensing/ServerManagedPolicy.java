package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence server's client library: the policy the checker would consult.
 */
public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
