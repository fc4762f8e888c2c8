package com.mm.android.direct.c2dm;

/**
 * A screen that shows push messages and reloads them when a new one was stored.
 */
public interface C2DMReciveListenter {
    void onReceive();
}
