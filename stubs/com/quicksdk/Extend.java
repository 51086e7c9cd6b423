/*
 * Stand-in for QuickSDK's channel information (sign-in and billing SDK, not shipped here).
 */
package com.quicksdk;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return 0;
    }
}
