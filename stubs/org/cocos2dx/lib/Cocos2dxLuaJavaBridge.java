// Stand-in for the Cocos2d-x Lua bridge (no Lua VM here): each call is logged with what Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * Always returns 0, whereas the engine's version is a native call into Lua.
     */
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "release " + luaFunctionId);
        return 0;
    }
}
