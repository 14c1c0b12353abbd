/*
 * Integer codes that name when InterstitialHelperBase runs a pending action; a helper picks one by
 * returning it from getState.
 */
package com.sollefen.dosendev;

/**
 * When InterstitialHelperBase runs the action passed to show: before the ad, right after it is
 * shown, or when the user comes back (on resume, or also when the screen is destroyed).
 */
public final class HelperState {
	static final int RUN_BEFORE_SHOW = 0;
	static final int RUN_AFTER_SHOW = 1;
	static final int RUN_ON_RESUME = 2;
	static final int RUN_ON_RESUME_OR_DESTROY = 3;
}
