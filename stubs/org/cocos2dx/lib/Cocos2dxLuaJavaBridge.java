/*
 * Stand-in for the Cocos2d-x Lua bridge: there is no Lua here, so each call the scripts would
 * get is logged under one tag instead.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "lua function " + luaFunctionId + ": " + value);
    }

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d(TAG, "lua global " + luaFunctionName + ": " + value);
    }
}
