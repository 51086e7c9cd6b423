/*
 * Stand-in for QuickSDK's login listener (sign-in and billing SDK, not shipped here).
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String exception);
}
