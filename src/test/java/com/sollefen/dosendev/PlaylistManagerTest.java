/*
 * Tests the Section 1 playlist manager by calling onHandleIntent directly with the LOAD, EXPAND
 * and CANCEL intents it understands. It reads the broadcasts the manager sends, each named under
 * PREFIX and carrying its PlaylistStatus name in the STATUS extra. The current playlist is static,
 * so each test sets or clears it first. Saved files start with an 8-byte save time, which
 * saveDated rewrites to test staleness. The last test repeats the cancel check on every section's
 * manager, found by class name.
 */
package com.sollefen.dosendev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String PREFIX = "com.sollefen.dosendev.Audio190649.PlaylistManager.";
	private static final String EXTRA = "com.sollefen.dosendev.PlaylistManager.extra.";
	private static final String FILE = "Audio190649.playlist";
	private static final long HOUR = 3600000L;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Plays the host's part: a CANCEL arrives while the manager reads its arrays, after it has made
	 * its expander and before the expander runs.
	 */
	public static class CancelledWhileExpanding extends Audio190649_PlaylistManager {
		@Override
		public Resources getResources() {
			final Resources res = super.getResources();
			return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					// Every getStringArray call sends a CANCEL first, not only the first call; res
					// is the real Resources, which does the actual read.
					onStartCommand(action("CANCEL"), 0, 2);
					return res.getStringArray(id);
				}
			};
		}
	}

	private static Intent action(String name) {
		return new Intent(PREFIX + "action." + name);
	}

	private static Intent load(String filename) {
		return action("LOAD").putExtra(EXTRA + "FILENAME", filename);
	}

	/**
	 * SAVE_AFTER_EXPANDING makes a PLAYLIST_SAVED broadcast follow PLAYLIST_EXPANDED.
	 */
	private static Intent expand() {
		return action("EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio190649_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio190649_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio190649_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio190649_track_types)
				.putExtra(EXTRA + "FILENAME", FILE)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	/**
	 * The manager is created but never started, so intents reach it only through the test's direct
	 * calls.
	 */
	private static <T extends Audio190649_PlaylistManager> T manager(Class<T> type) {
		return Robolectric.buildService(type).create().get();
	}

	/**
	 * fromEnd 0 is the newest broadcast, and 1 is the one before it.
	 */
	private Intent broadcast(int fromEnd) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1 - fromEnd);
	}

	private void assertBroadcast(String name, PlaylistStatus status) {
		assertEquals(PREFIX + "broadcast." + name, broadcast(0).getAction());
		assertEquals(status.name(), broadcast(0).getStringExtra(EXTRA + "STATUS"));
	}

	private void saveDated(long time) throws IOException {
		// Saves an empty playlist to get a valid file, then overwrites the time at its start.
		new Playlist.PlaylistLoader(new Playlist("190649", "Section 1")).save(app, FILE);
		// The file starts with its save time.
		try (RandomAccessFile file = new RandomAccessFile(app.getFileStreamPath(FILE), "rw")) {
			// writeLong puts 8 bytes, big-endian, at offset 0, and mode rw keeps the rest of the
			// file.
			file.writeLong(time);
		}
	}

	@Test
	public void expandSavesAndLoadReadsTheTracksBack() {
		Playlist empty = new Playlist("190649", "Section 1");
		// A non-default artwork url, used to show that it survives the save and the load.
		empty.artworkUrl = "file:///art.png";
		Audio190649_PlaylistManager.setCurrentPlaylist(empty);
		Audio190649_PlaylistManager manager = manager(Audio190649_PlaylistManager.class);

		manager.onHandleIntent(expand());
		assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", broadcast(1).getAction());
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", broadcast(0).getAction());

		// Clearing the current playlist proves the loaded one comes from the file.
		Audio190649_PlaylistManager.setCurrentPlaylist(null);
		manager.onHandleIntent(load(FILE));
		assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", broadcast(0).getAction());
		Playlist loaded = Audio190649_PlaylistManager.getCurrentPlaylist();
		assertEquals("file:///art.png", loaded.artworkUrl);
		// Both tracks come from the section's array resources read during the expand.
		assertEquals(2, loaded.tracks.size());
		AudioItem second = loaded.tracks.get(1);
		assertEquals("Section 1 Track 2", second.title);
		assertEquals("Track 2 of section 1", second.description);
		assertEquals("http://127.0.0.1:8089/190649/track2.mp3", second.url);
		assertEquals("audio/mpeg", second.type);
	}

	@Test
	public void loadReportsWhyNothingWasLoaded() throws IOException {
		Audio190649_PlaylistManager manager = manager(Audio190649_PlaylistManager.class);

		// A file saved 25 hours ago is refused as STALE.
		saveDated(System.currentTimeMillis() - 25 * HOUR);
		manager.onHandleIntent(load(FILE));
		assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.STALE);

		// A save time in the future is treated as stale too.
		saveDated(System.currentTimeMillis() + HOUR);
		manager.onHandleIntent(load(FILE));
		assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.STALE);

		manager.onHandleIntent(load("missing.playlist"));
		assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND);

		// A missing or empty filename extra is reported as an error rather than as NOT_FOUND.
		manager.onHandleIntent(action("LOAD"));
		assertBroadcast("ERROR", PlaylistStatus.ERROR_LOADING);
		manager.onHandleIntent(load(""));
		assertBroadcast("ERROR", PlaylistStatus.ERROR_LOADING);
	}

	@Test
	public void cancelDuringExpandingKeepsTheOldPlaylist() {
		Playlist empty = new Playlist("190649", "Section 1");
		Audio190649_PlaylistManager.setCurrentPlaylist(empty);

		// The subclass cancels the expand part-way through.
		manager(CancelledWhileExpanding.class).onHandleIntent(expand());

		assertBroadcast("ERROR", PlaylistStatus.CANCELLED_EXPANDING);
		assertEquals("190649", broadcast(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
		// The same object is kept, so the cancelled expand did not replace it.
		assertSame(empty, Audio190649_PlaylistManager.getCurrentPlaylist());
		// The status kept in preferences matches the broadcast.
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio190649_PlaylistManager.loadStatus(app));
	}

	@Test
	public void everyManagerReportsACancelBeforeAnExpandOnce() throws Exception {
		for (Class<?> section : Dashboard.SECTIONS) {
			String name = section.getSimpleName();
			String prefix = "com.sollefen.dosendev." + name + ".PlaylistManager.action.";
			// Each section's manager class is its section class name plus _PlaylistManager;
			// setCurrentPlaylist and onHandleIntent are reached by reflection.
			Class<? extends IntentService> type = Class.forName(section.getName() + "_PlaylistManager").asSubclass(IntentService.class);
			Method set = type.getDeclaredMethod("setCurrentPlaylist", Playlist.class);
			set.setAccessible(true);
			set.invoke(null, new Playlist(name, name));
			IntentService manager = Robolectric.buildService(type).create().get();
			// CANCEL goes through onStartCommand before any EXPAND is handled, and the count taken
			// after it isolates what EXPAND sends.
			manager.onStartCommand(new Intent(prefix + "CANCEL"), 0, 1);
			int sent = shadowOf(app).getBroadcastIntents().size();

			Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			// The EXPAND carries no extras, yet it must report exactly one broadcast, the cancel,
			// for this section.
			handle.invoke(manager, new Intent(prefix + "EXPAND"));
			List<Intent> reported = shadowOf(app).getBroadcastIntents();
			// The section name is the assertion message, so a failure names the manager.
			assertEquals(name, sent + 1, reported.size());
			assertEquals(name, PlaylistStatus.CANCELLED_EXPANDING.name(), reported.get(sent).getStringExtra(EXTRA + "STATUS"));
		}
	}
}
