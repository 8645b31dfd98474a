package com.google.android.vending.licensing;

/**
 * Stand-in for the licence server's client library: the answer codes a check reports.
 */
public interface Policy {
    int NOT_LICENSED = 561;
}
