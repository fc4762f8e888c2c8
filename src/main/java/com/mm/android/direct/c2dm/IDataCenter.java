package com.mm.android.direct.c2dm;

import android.content.Context;

/**
 * Handles one push message of its module (camera, door station or alarm box).
 */
public interface IDataCenter {
    void handleMessage(Context context, String msg);
}
