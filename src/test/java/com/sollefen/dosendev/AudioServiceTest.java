/*
 * Tests AudioService's playback states by starting it with intents and reading the STATE_CHANGED
 * broadcast it sends after each one. ShadowMediaPlayer is told in advance what each data source
 * holds, so the player prepares or fails without real media. Each later command reuses the same
 * controller with a rising startId.
 */
package com.sollefen.dosendev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent command(String action) {
		return new Intent(app, AudioService.class).setAction(action);
	}

	/**
	 * The location extra is the path the player opens, while the item's url is what the broadcast
	 * reports; media is registered under the path.
	 */
	private Intent play(AudioItem item, String location) {
		return command(AudioService.ACTION_PLAY)
				.putExtra(AudioService.EXTRA_ITEM, item)
				.putExtra(AudioService.EXTRA_LOCATION, location);
	}

	private Intent lastBroadcast() {
		// Idling first runs posted work, such as the player's prepared callback, so the newest
		// broadcast is current.
		ShadowLooper.idleMainLooper();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private static void assertState(String state, AudioItem item, Intent broadcast) {
		assertEquals("com.sollefen.dosendev.broadcast.STATE_CHANGED", broadcast.getAction());
		assertEquals(state, broadcast.getStringExtra("com.sollefen.dosendev.extra.STATE"));
		AudioItem sent = broadcast.getParcelableExtra("com.sollefen.dosendev.extra.CURRENT_ITEM");
		// Only the url is compared to identify the item.
		assertEquals(item.url, sent.url);
	}

	@Test
	public void playPauseResume() {
		String path = "/sdcard/track1.mp3";
		// MediaInfo(60000, 0) gives a 60-second track that prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		AudioItem item = new AudioItem("Track 1", "", "http://127.0.0.1/track1.mp3", "audio/mpeg");

		ServiceController<AudioService> service =
				Robolectric.buildService(AudioService.class, play(item, path)).create().startCommand(0, 1);
		assertState("Playing", item, lastBroadcast());

		service.withIntent(command(AudioService.ACTION_PAUSE)).startCommand(0, 2);
		assertState("Paused", item, lastBroadcast());

		service.withIntent(command(AudioService.ACTION_RESUME)).startCommand(0, 3);
		assertState("Playing", item, lastBroadcast());
	}

	@Test
	public void pauseWhenNotPlayingSendsNothing() {
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class,
				command(AudioService.ACTION_STOP)).create().startCommand(0, 1);
		// Counts what STOP sent, so any broadcast from PAUSE would change the total.
		int sent = shadowOf(app).getBroadcastIntents().size();

		service.withIntent(command(AudioService.ACTION_PAUSE)).startCommand(0, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void unpreparableLocationEndsInError() {
		String path = "/sdcard/broken.mp3";
		// Setting this path as the data source throws the IOException, so preparing never
		// succeeds.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("bad file"));
		AudioItem item = new AudioItem("Broken", "", "http://127.0.0.1/broken.mp3", "audio/mpeg");

		Robolectric.buildService(AudioService.class, play(item, path)).create().startCommand(0, 1);
		assertState("Error", item, lastBroadcast());
		// The static state must agree with the broadcast.
		assertEquals(AudioService.PlaybackState.Error, AudioService.getState());
	}
}
