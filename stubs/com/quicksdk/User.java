/*
 * Stand-in for QuickSDK's account service (sign-in and billing SDK, not shipped here): login
 * signs in a guest account it makes up, logout always succeeds, and the reported role is logged.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        String uid = UUID.randomUUID().toString().substring(0, 8);
        UserInfo userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setUserName("guest_" + uid);
        userInfo.setToken(UUID.randomUUID().toString());
        Log.d(QuickSDK.TAG, "login guest " + uid);
        QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
    }

    public void logout(Activity activity) {
        Log.d(QuickSDK.TAG, "logout");
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        Log.d(QuickSDK.TAG, "role server " + roleInfo.getServerID() + " id " + roleInfo.getGameRoleID()
                + " name " + roleInfo.getGameRoleName() + " level " + roleInfo.getGameUserLevel()
                + " new " + isCreateRole);
    }
}
