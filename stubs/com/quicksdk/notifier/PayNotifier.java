/*
 * Stand-in for QuickSDK's payment listener (sign-in and billing SDK, not shipped here).
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String exception);
}
