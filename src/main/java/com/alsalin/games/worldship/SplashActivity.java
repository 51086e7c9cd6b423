/*
 * Shows the QuickSDK splash screen on a white background. When the splash ends, it starts
 * Worldship and finishes itself, so Back does not return to the splash.
 */
package com.alsalin.games.worldship;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity
{
    @Override public int getBackgroundColor()
    {
        return Color.WHITE;
    }

    //  执行 Splash 引擎退出
    //  在此处启动游戏的主要activity
    @Override public void onSplashStop()
    {
        Log.d("SDK_HELP"," onSplash stop begin");
        startActivity( new Intent( this , Worldship.class ) );
        this.finish();
        Log.d("SDK_HELP"," onSplash stop end");
    }
}
