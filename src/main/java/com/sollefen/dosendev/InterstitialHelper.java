/*
 * Shows a loaded interstitial over an activity that is not finishing. It then sends PAUSE to
 * AudioService and listens for its state broadcast to learn whether a track was playing. When the
 * ad closes it sends RESUME only if an item was caught, stops listening and runs the pending
 * action through onResumed.
 */
package com.sollefen.dosendev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the ad network's interstitial between screens. A track playing when the ad is shown is
 * paused for it and plays on when the ad closes.
 */
public class InterstitialHelper extends InterstitialHelperBase {
	private final InterstitialAd interstitialAd = new InterstitialAd();

	InterstitialHelper(Context context) {
		appContext = context;
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				onClosed();
			}
		});
	}

	void loadAd() {
		// Skips a new request while an ad is already loaded and waiting.
		if (!interstitialAd.isLoaded()) {
			interstitialAd.loadAd();
		}
	}

	/**
	 * The action waits while the ad shows; it runs when the ad closes (see onClosed) or the screen
	 * resumes or goes away, whichever comes first.
	 */
	@Override
	protected int getState() {
		return HelperState.RUN_ON_RESUME_OR_DESTROY;
	}

	@Override
	protected boolean isStateReadyFor(Activity activity) {
		return !activity.isFinishing();
	}

	@Override
	protected boolean canShow() {
		return interstitialAd.isLoaded();
	}

	@Override
	protected boolean canShowFor(Activity activity) {
		// Shows nothing unless the activity is still alive and an ad has finished loading;
		// returning false tells the caller nothing was shown.
		if (!isStateReadyFor(activity) || !canShow()) {
			return false;
		}
		interstitialAd.show(activity);
		onShown(activity);
		return true;
	}

	@Override
	protected void onShown(Activity activity) {
		// The service pauses only a playing track, and then its Paused broadcast gives the
		// receiver the item; with nothing playing, no broadcast comes and currentItem stays null.
		awaitingItem = true;
		registerStateReceiver(appContext);
		appContext.startService(new Intent(appContext, AudioService.class)
				.setAction(AudioService.ACTION_PAUSE));
	}

	private void onClosed() {
		if (currentItem != null) {
			appContext.startService(new Intent(appContext, AudioService.class)
					.setAction(AudioService.ACTION_RESUME));
		}
		// Reset before the next ad, so a track caught for this ad is never resumed by a later one.
		currentItem = null;
		awaitingItem = false;
		unregisterStateReceiver(appContext);
		// The user is back from the ad: the pending action runs now, and only once.
		onResumed();
	}
}
