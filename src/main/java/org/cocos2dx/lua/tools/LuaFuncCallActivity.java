/*
 * An Activity base that, once the superclass's onCreate has run, passes itself to
 * ConnectivityHelper.init.
 */
package org.cocos2dx.lua.tools;

import android.app.Activity;
import android.os.Bundle;

/**
 * 供Lua调用的Activity基类：把自身交给ConnectivityHelper。
 */
public class LuaFuncCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectivityHelper.init(this);
    }
}
