/*
 * Stand-in for QuickSDK's application class (sign-in and billing SDK, not shipped here).
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
