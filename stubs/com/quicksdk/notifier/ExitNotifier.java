/*
 * Stand-in for QuickSDK's exit listener (sign-in and billing SDK, not shipped here).
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String exception);
}
