package com.admin.linkedphone.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utility {

	/** True when the device has a connected network. */
	public static boolean isOnline(ConnectivityManager connectivityManager) {
		NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
