/*
 * Drives the audio section screens under Robolectric against a local AudioServer, with a fresh
 * server and Host for each test. Each test opens a section by its index in Dashboard.SECTIONS,
 * acts as a user would (item clicks, context menu picks through select, or a direct call to
 * processDownloadResult) and checks the list, dialog, toast, broadcasts or cached file. The
 * helpers read the list, a row's cache status, the message of the latest shown alert dialog and
 * the newest STATE_CHANGED broadcast.
 */
package com.sollefen.dosendev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionTest {
	private HttpServer server;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// A fixed port rather than a free one, because the sections' track URLs point at 8089;
		// while another server holds that port, HttpServer.create fails to bind.
		server = AudioServer.start(8089);
		host = new Host();
	}

	@After
	public void tearDown() {
		// Stops at once, without waiting for open exchanges, so the next test's setUp can bind
		// 8089 again.
		server.stop(0);
	}

	@Test
	public void everySectionListsTracksBuiltFromItsArraysThenFromTheSavedFile() throws Exception {
		// The test presumes host.open(section) opens SECTIONS[section], since the name it checks
		// against comes from that entry.
		for (int section = 0; section < Dashboard.SECTIONS.length; section++) {
			String name = Dashboard.SECTIONS[section].getSimpleName();
			// The titles come from the array resource named <SimpleName>_titles; getIdentifier
			// gives 0 for an unknown name and getStringArray then throws, so every section needs
			// that array.
			String[] titles = host.app.getResources().getStringArray(
					host.app.getResources().getIdentifier(name + "_titles", "array", host.app.getPackageName()));
			AudioActivity screen = host.open(section);
			assertEquals(name, titles.length, list(screen).getCount());
			// Reading position 1 means every section must list at least two titles.
			assertEquals(titles[1], ((AudioItem) list(screen).getItemAtPosition(1)).title);
			// The first open must send the EXPAND action and leave <name>.playlist in the app's
			// files folder.
			assertTrue(name, host.actions.contains("com.sollefen.dosendev." + name + ".PlaylistManager.action.EXPAND"));
			assertTrue(name, host.app.getFileStreamPath(name + ".playlist").exists());

			// A new start of the app: the manager holds nothing, and the saved file is read.
			screen.setManagerPlaylist(null);
			// Cleared so the check below sees only the actions of the second open.
			host.actions.clear();
			screen = host.open(section);
			assertEquals(name, titles.length, list(screen).getCount());
			// The same count without EXPAND shows the list now comes from the saved file.
			assertFalse(name, host.actions.contains("com.sollefen.dosendev." + name + ".PlaylistManager.action.EXPAND"));
		}
	}

	@Test
	public void tappingATrackPlaysItAndTheControlPausesIt() throws Exception {
		// Index 4 is the Audio190656 section.
		Audio190656 screen = host.open(4);
		AudioItem item = (AudioItem) list(screen).getItemAtPosition(0);
		// ShadowMediaPlayer fails on a data source it has no info for; this registers the track's
		// URL with a 60000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Only the position is passed; the view and parent are null, which the click handling must
		// tolerate.
		screen.onItemClick(null, null, 0, 0);
		host.run();
		assertEquals(item.title, ((TextView) screen.findViewById(R.id.now_playing)).getText().toString());
		// The newest STATE_CHANGED broadcast must report Playing.
		assertEquals("Playing", lastState());

		Button control = (Button) screen.findViewById(R.id.play_pause);
		// While a track plays the one control reads Pause; after the click it must read Play and
		// the newest broadcast must say Paused, still naming the same item by URL.
		assertEquals("Pause", control.getText().toString());
		control.performClick();
		host.run();
		assertEquals("Paused", lastState());
		assertEquals(item.url, ((AudioItem) lastStateChange().getParcelableExtra("com.sollefen.dosendev.extra.CURRENT_ITEM")).url);
		assertEquals("Play", control.getText().toString());
	}

	@Test
	public void trackInfoShowsTheTagOfTheServedFileInDialog2() throws Exception {
		Audio190655 screen = host.open(3);
		// Picks track info for row 0 of section 3, the Audio190655 screen.
		select(screen, R.string.track_info, 0);
		// Waits instead of checking once, since the details come from downloading the served file;
		// message() gives an empty string until an alert dialog shows, so the condition is just
		// false until then.
		host.await(() -> message().contains("Artist"));
		String shown = message();
		// The served sample carries these tag values, which TrackInfoTest also reads.
		assertTrue(shown, shown.contains("Sample Artist"));
		assertTrue(shown, shown.contains("Sample Album"));
	}

	@Test
	public void trackInfoWithoutTagOrDataShowsTheItemAndAFailureTheToast() throws Exception {
		Audio190656 screen = host.open(4);
		AudioItem item = (AudioItem) list(screen).getItemAtPosition(0);
		// Builds the result by hand and passes it straight to processDownloadResult, so no
		// download runs.
		DownloadResult result = new DownloadResult();
		// Bytes with no ID3 tag: the dialog still shows, with empty Artist and Album lines, and
		// the screen's title becomes the item's title.
		result.data = "no tag here".getBytes();
		Audio190656.processDownloadResult(screen, item, result);
		host.run();
		assertTrue(message().contains("Artist: \nAlbum: \n"));
		assertEquals(item.title, screen.title);

		// With no data at all, the artist set just before must not carry over into the message.
		result.data = null;
		screen.artist = "left over";
		Audio190656.processDownloadResult(screen, item, result);
		host.run();
		assertTrue(message().startsWith("Artist: \n"));

		// A failed result is reported with this toast text.
		result.failed = true;
		Audio190656.processDownloadResult(screen, item, result);
		host.run();
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTrackDownloadsPlaysFromItsFileAndDeletes() throws Exception {
		// Section 0 is the Audio190649 screen; row 1 is used throughout.
		Audio190649 screen = host.open(0);
		AudioItem item = (AudioItem) list(screen).getItemAtPosition(1);
		select(screen, R.string.download, 1);
		host.run();
		AudioCacheService cache = (AudioCacheService) host.service(AudioCacheService.class);
		// The cache service maps the track's URL to the path of its cached file.
		File file = new File(cache.getFilePath(item.url));
		assertTrue(file.exists());
		// A freshly drawn row shows Cached once the file exists.
		assertEquals("Cached", rowStatus(screen, 1));

		// Media info is registered for the local path, because a cached track is played from its
		// file, not from the URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		screen.onItemClick(null, null, 1, 1);
		// peekNextStartedService shows the play request without taking it off the queue; its
		// location must be the file path.
		Intent play = shadowOf(host.app).peekNextStartedService();
		assertEquals(file.getPath(), play.getStringExtra(AudioService.EXTRA_LOCATION));

		// Deleting a cached file needs no network.
		shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		select(screen, R.string.delete, 1);
		// Waits until both the file and the cache entry are gone, since the delete need not finish
		// within the menu call.
		host.await(() -> !file.exists() && !cache.isCached(item.url));
		assertFalse(file.exists());
		// A row that is not cached shows an empty status.
		assertEquals("", rowStatus(screen, 1));
	}

	@Test
	public void artworkWhoseReferenceViewIsNoAncestorKeepsItsOwnSpace() throws Exception {
		AudioActivity screen = host.open(0);
		// referenceView names the list, which is not an ancestor of the header the image joins,
		// and widthRatio 0.5 is given against it.
		AttributeSet attributes = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.referenceView, "@id/list").addAttribute(R.attr.widthRatio, "0.5").build();
		AspectRatioImageView artwork = new AspectRatioImageView(screen, attributes);
		((ViewGroup) screen.findViewById(R.id.header)).addView(artwork);
		// Exact specs of 200 by 100 pixels; the width must stay 200, so no ratio to the
		// non-ancestor reference is applied.
		artwork.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		assertEquals(200, artwork.getMeasuredWidth());
	}

	private static ListView list(AudioActivity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	private static String rowStatus(AudioActivity screen, int position) {
		ListView list = list(screen);
		// Asks the adapter for a new row with no view to reuse, so the status reflects the current
		// cache state rather than a row drawn earlier.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.cache_status)).getText().toString();
	}

	/** Long-presses a track and picks the context menu's item with that title. */
	private static void select(AudioActivity screen, int title, int position) {
		// The position doubles as the row id, and the target view is null.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		// The screen fills a real platform menu, which is then searched by title text, not by item
		// id.
		ContextMenu menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, list(screen), info);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(screen.getString(title))) {
				// Keeps the chosen item's id and returns the info built above from getMenuInfo, so
				// the screen sees the long-pressed position as after a real long-press.
				RoboMenuItem item = new RoboMenuItem(menu.getItem(i).getItemId()) {
					@Override
					public ContextMenu.ContextMenuInfo getMenuInfo() {
						return info;
					}
				};
				screen.onContextItemSelected(item);
				return;
			}
		}
		// Fails the test when the screen offered no item with that title for this row.
		throw new AssertionError("no menu item " + screen.getString(title));
	}

	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog counts; anything else gives an empty string, so waits keep
		// polling instead of throwing, and a null message becomes the text null.
		return dialog instanceof AlertDialog && dialog.isShowing()
				? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : "";
	}

	private Intent lastStateChange() {
		List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
		// Searches from the newest broadcast back and gives null when no state change was sent, so
		// lastState then throws NullPointerException.
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if ("com.sollefen.dosendev.broadcast.STATE_CHANGED".equals(broadcasts.get(i).getAction())) {
				return broadcasts.get(i);
			}
		}
		return null;
	}

	private String lastState() {
		return lastStateChange().getStringExtra("com.sollefen.dosendev.extra.STATE");
	}
}
