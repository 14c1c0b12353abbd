// Stand-in for the ad network's ad listener (see InterstitialAd here): only the close callback.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
