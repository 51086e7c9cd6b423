/*
 * Stand-in for QuickSDK's account switch listener (sign-in and billing SDK, not shipped here).
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String exception);
}
