/*
 * Coordinates an interstitial ad with an action supplied by the caller. The action runs at the
 * point the subclass reports through getState(): before showing, after showing, on resume, or on
 * resume or destroy. show stores the action, and show, onResumed or onDestroyed may run it and
 * then call AdController.updateInterstitialState. A static broadcast receiver tracks audio service
 * state changes and takes the current item from a Paused broadcast while awaitingItem is set.
 */
package com.sollefen.dosendev;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {
	boolean isReady = true;
	/**
	 * Runs at most once per show call, because runPendingAction clears it after running it.
	 */
	private Runnable pendingAction;

	private static AudioServiceReceiver receiver;
	static boolean active;
	// While set, the current item is taken from the next "Paused" state broadcast.
	static boolean awaitingItem;
	static AudioItem currentItem;
	static Context appContext;

	static public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null &&
					"com.sollefen.dosendev.broadcast.STATE_CHANGED".equals(intent.getAction())) {
				String value =
						intent.getStringExtra("com.sollefen.dosendev.extra.STATE");
				if (value == null) {
					return;
				}
				AudioService.PlaybackState state;
				try {
					// An unknown state name makes valueOf throw, so the broadcast is ignored.
					state = AudioService.PlaybackState.valueOf(value);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (state) {
					case Paused:
						if (awaitingItem) {
							currentItem =
									intent.getParcelableExtra(
											"com.sollefen.dosendev.extra.CURRENT_ITEM");
							awaitingItem = false;
						}
						break;
					default:
				}
			}
		}
	}

	/**
	 * Only one receiver exists; repeat calls do nothing until it is unregistered.
	 */
	static void registerStateReceiver(Context context) {
		if (receiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.sollefen.dosendev.broadcast.STATE_CHANGED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			receiver = new AudioServiceReceiver();
			context.registerReceiver(receiver, filter);
		}
	}

	static void unregisterStateReceiver(Context context) {
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (java.lang.IllegalArgumentException e) {
				e.printStackTrace();
			}
			receiver = null;
		}
	}

	protected abstract int getState();

	protected abstract boolean isStateReadyFor(Activity activity);

	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	/**
	 * Example: if the state is RUN_BEFORE_SHOW and canShowFor returns false, the action runs
	 * first, and the second runPendingAction call finds it null and does nothing.
	 */
	public final boolean show(Activity activity, Runnable pendingAction) {
		this.pendingAction = pendingAction;

		// In this state the pending action runs before the ad is shown.
		if (getState() == HelperState.RUN_BEFORE_SHOW) {
			runPendingAction();
			AdController.updateInterstitialState();
		}

		final boolean isShowing = canShowFor(activity);
		// If the ad cannot be shown, the action runs now so it is not left waiting for a resume
		// that may never come.
		if (!isShowing || getState() == HelperState.RUN_AFTER_SHOW) {
			runPendingAction();
			AdController.updateInterstitialState();
		}
		return isShowing;
	}

	protected abstract boolean canShow();

	protected abstract boolean canShowFor(Activity activity);

	protected void onShown(Activity activity) {
	}

	protected final void onResumed() {
		if (getState() == HelperState.RUN_ON_RESUME ||
				getState() == HelperState.RUN_ON_RESUME_OR_DESTROY) {
			runPendingAction();
		}
		AdController.updateInterstitialState();
	}

	protected final void onDestroyed() {
		if (getState() == HelperState.RUN_ON_RESUME_OR_DESTROY) {
			runPendingAction();
		}
		AdController.updateInterstitialState();
	}
}
