/*
 * Forwards each connectivity broadcast to one listener set by setNetworkChangeListener. Broadcasts
 * with another action, or any that arrive while no listener is set, are dropped.
 */
package com.mm.android.direct.gdmssphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Registered at run time for CONNECTIVITY_ACTION; tells its listener that the network changed.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private NetworkChangeListener mListener;

    public interface NetworkChangeListener {
        void onNetworkChange();
    }

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Setting the listener to null stops forwarding without unregistering the receiver.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && mListener != null) {
            mListener.onNetworkChange();
        }
    }
}
