package com.mm.logic.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtility {

	/**
	 * True when the phone is connected to a Wi-Fi network.
	 */
	public static boolean checkWIFI(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
	}
}
