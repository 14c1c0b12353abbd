/*
 * Checks that a dashboard click waits for the interstitial to close before opening its screen, and
 * that playback is paused for the ad and resumed after it. InterstitialAd.fill is static and
 * decides whether an ad is ready, so tearDown restores it for later tests. Services the dashboard
 * starts are taken from the queue; in the playback test they are handed to the same AudioService
 * controller.
 */
package com.sollefen.dosendev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	private static final int ABOUT = 12;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		InterstitialAd.fill = true;
	}

	private static void closeAd() {
		ShadowDialog.getLatestDialog().dismiss();
		// Idling runs the callbacks posted by the dismissal, which open the pending screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSectionOpensOnceAfterTheAdCloses() {
		Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
		dashboard.onItemClick(null, null, 0, 0);
		// Nothing opens while the ad shows, but a PAUSE for playback is sent at once.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertEquals(AudioService.ACTION_PAUSE, shadowOf(app).getNextStartedService().getAction());

		closeAd();
		assertEquals(Audio190649.class.getName(),
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		// Nothing was playing, so nothing is resumed; the section's resume runs nothing again.
		assertNull(shadowOf(app).getNextStartedService());
		// A later resume of the helper must not open the section a second time.
		AdController.getInterstitialHelper().onResumed();
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void withNoAdReadyAboutOpensAtOnce() {
		InterstitialAd.fill = false;
		// Initializing again with fill off leaves no ad ready.
		AdController.initialize();
		Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
		dashboard.onItemClick(null, null, ABOUT, ABOUT);
		assertEquals(AndromoAboutActivity.class.getName(),
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		// With no ad, no PAUSE is sent either.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aPlayingTrackPausesForTheAdAndPlaysOnAfter() {
		String url = "http://127.0.0.1/track.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Media is registered under the item's url, the only source this intent names.
		Intent play = new Intent(app, AudioService.class).setAction(AudioService.ACTION_PLAY)
				.putExtra(AudioService.EXTRA_ITEM, new AudioItem("Track", "", url, "mp3"));
		ServiceController<AudioService> service =
				Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AudioService.PlaybackState.Playing, AudioService.getState());

		Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
		dashboard.onItemClick(null, null, 0, 0);
		// The PAUSE the click started is delivered to the running service as startId 2.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AudioService.PlaybackState.Paused, AudioService.getState());

		closeAd();
		// After the ad closes, the next started intent reaches the same service and resumes
		// playback.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		assertEquals(AudioService.PlaybackState.Playing, AudioService.getState());
		service.destroy();
	}
}
