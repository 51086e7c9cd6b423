/*
 * Stand-in for QuickSDK's billing (sign-in and billing SDK, not shipped here): no payment can be
 * made here, so every order is answered unpaid through the pay listener. Only the tests set paid.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.UUID;

public class Payment {
    private static final Payment instance = new Payment();
    private static boolean paid = false;

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        Log.d(QuickSDK.TAG, "pay order " + orderInfo.getCpOrderID() + " " + orderInfo.getGoodsName()
                + " x" + orderInfo.getCount() + " amount " + orderInfo.getAmount()
                + " role " + roleInfo.getGameRoleID());
        if (paid) {
            QuickSDK.getInstance().getPayNotifier().onSuccess(UUID.randomUUID().toString(),
                    orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        } else {
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "unpaid", "");
        }
    }
}
