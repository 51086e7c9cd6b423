/*
 * Application entry point that only runs the QuickSdkApplication setup.
 */
package com.alsalin.games.worldship;

import com.quicksdk.QuickSdkApplication;

public class WorldshipApplication extends QuickSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
