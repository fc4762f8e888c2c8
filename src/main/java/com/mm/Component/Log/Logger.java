package com.mm.Component.Log;

import android.util.Log;

/**
 * Log switch of the components (login, name solution): level 0 writes nothing, higher levels
 * write their messages to logcat. The path names a log folder; logcat needs none.
 */
public class Logger {
    private static int sLevel = 0;

    public static void setLogLevel(int level, String path) {
        sLevel = level;
    }

    public static void i(String tag, String msg) {
        if (sLevel > 0) {
            Log.i(tag, msg);
        }
    }
}
