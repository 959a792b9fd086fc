/*
 * Callback contract taking an event name and a parameter string, returning an int.
 */
package org.cocos2dx.lua.tools;

public interface LuaEventListener {
    int OnLuaEvent(String event, String param);
}
