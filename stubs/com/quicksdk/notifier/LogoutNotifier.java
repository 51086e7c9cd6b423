/*
 * Stand-in for QuickSDK's logout listener (sign-in and billing SDK, not shipped here).
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String exception);
}
