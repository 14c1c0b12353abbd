// Stand-in for the ad network's interstitial ad, whose library is not shipped here. It loads at
// once without any network or server, shows a plain dialog over the activity as the ad, and tells
// its listener when that dialog is closed. It holds only the members the app calls.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class InterstitialAd {
	// Whether a load gives an ad; a test clears it to have no ad ready.
	public static boolean fill = true;
	private AdListener adListener;
	private boolean loaded;

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd() {
		// The ads library loads asynchronously and calls the listener; here loaded is set before
		// loadAd returns, with no callback.
		loaded = fill;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show(Activity activity) {
		loaded = false;
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage("Advertisement")
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				adListener.onAdClosed();
			}
		});
		dialog.show();
	}
}
