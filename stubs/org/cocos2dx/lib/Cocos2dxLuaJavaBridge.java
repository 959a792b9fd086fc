/*
 * Stand-in for the cocos2d-x engine's Lua-Java bridge, which no registry serves.
 * There is no Lua state here: each call and release that would reach Lua is written to the log under TAG.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * This returns nothing, whereas the cocos2d-x method is a native call that returns an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + ": " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
    }
}
