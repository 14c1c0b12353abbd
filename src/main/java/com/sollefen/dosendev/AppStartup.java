/*
 * Startup consists only of AdController.initialize, which begins loading the first interstitial.
 */
package com.sollefen.dosendev;

/**
 * Start-up work of AndromoApplication.onCreate.
 */
public class AppStartup {
	static void initialize() {
		AdController.initialize();
	}
}
