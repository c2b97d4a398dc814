/*
 * Singleton wrapper over the system ConnectivityManager. It reports the type of a connected
 * network, and the extra info of whichever network was active when the helper was built.
 */
package com.iflytek.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkHelper {
	
	private ConnectivityManager connectivityManager = null;
	private NetworkInfo activeNetwork = null;
	private static NetworkHelper instance = null;
	
	
	public static NetworkHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkHelper(context);
		}
		return instance;
	}

	private NetworkHelper(Context context) {
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Captured once here, so getActiveExtraInfo keeps returning this same NetworkInfo's extra
		// info, or null if no network was active then.
		this.activeNetwork = this.connectivityManager.getActiveNetworkInfo();
	}

	
	/**
	 * Returns -1 when the network list is null or empty, or when no network in it is connected.
	 */
	public final int getConnectedNetworkType() {
		int type = -1;
		NetworkInfo[] networks = null;
		if ((networks = this.connectivityManager.getAllNetworkInfo()) != null && networks.length > 0) {
			for (int i = 0; i < networks.length; i++) {
				NetworkInfo network;
				if ((network = networks[i]).isConnected()) {
					// Once a connected Wi-Fi network is found, scanning stops and its type is
					// returned; otherwise the last connected network's type wins.
					if (type != ConnectivityManager.TYPE_WIFI) {
						type = network.getType();
					} else {
						return type;
					}
				}
			}
		}
		return type;
	}

	public final String getActiveExtraInfo() {
		if (this.activeNetwork != null) {
			return this.activeNetwork.getExtraInfo();
		}
		return null;
	}
}
