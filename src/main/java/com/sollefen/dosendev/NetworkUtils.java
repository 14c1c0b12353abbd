/*
 * Static check of whether the device currently has a connected network.
 */
package com.sollefen.dosendev;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Uses the application context, so it needs no context of its own but only works once
 * AndromoApplication.onCreate has run.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// unavailable.
		return info != null && info.isConnected();
	}
}
