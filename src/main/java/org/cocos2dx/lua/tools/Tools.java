/*
 * Keeps the Lua function id set by setLuaEventFunc and sends strings to it through the bridge on
 * the GL thread; while the id is still -1, call_lua drops the event.
 */
package org.cocos2dx.lua.tools;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 向Lua发送事件：Lua先通过setLuaEventFunc交给Java接收事件的函数。
 */
public class Tools {
    private static int LuaEventFuncID = -1;

    public static void setLuaEventFunc(int luaFunc) {
        LuaEventFuncID = luaFunc;
    }

    public static void call_lua(final String param) {
        if (LuaEventFuncID >= 0) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaEventFuncID, param);
                }
            });
        }
    }
}
