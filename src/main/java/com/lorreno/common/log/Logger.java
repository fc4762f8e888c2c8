package com.lorreno.common.log;

import android.util.Log;

/**
 * Log output of the open SDK. It is the first SDK class that BusinessManager touches, so the SDK's
 * native library (BusinessManager's natives) is loaded with it.
 */
public class Logger {
    static {
        System.loadLibrary("lcopensdk");
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
