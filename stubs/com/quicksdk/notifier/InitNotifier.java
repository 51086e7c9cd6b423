/*
 * Stand-in for QuickSDK's init listener (sign-in and billing SDK, not shipped here).
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String exception);
}
