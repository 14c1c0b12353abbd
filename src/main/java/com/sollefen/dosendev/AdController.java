/*
 * Creates one InterstitialHelper from the application context in initialize and at once asks it to
 * load an ad; the other two methods read or reload that same helper.
 */
package com.sollefen.dosendev;

/**
 * Holds the app's one interstitial helper and keeps its next ad loaded.
 */
public class AdController {
	/**
	 * Null until initialize runs, so getInterstitialHelper returns null and
	 * updateInterstitialState fails if either is called earlier.
	 */
	private static InterstitialHelper interstitialHelper;

	// Run at start, after AndromoApplication has set its context: the first ad starts loading.
	static void initialize() {
		interstitialHelper = new InterstitialHelper(AndromoApplication.getAppContext());
		updateInterstitialState();
	}

	static InterstitialHelper getInterstitialHelper() {
		return interstitialHelper;
	}

	static void updateInterstitialState() {
		interstitialHelper.loadAd();
	}
}
