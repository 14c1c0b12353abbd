/*
 * Tests the audio cache service end to end against a local HTTP server, playing the Android host
 * by hand. Each helper takes the next service intent the app started and checks its class. It then
 * builds that service, runs its job with onHandleIntent and idles the main looper so the resulting
 * broadcasts arrive. Tests must therefore consume started intents in the order the service starts
 * them. The served counter records every request the server answers, which is how a test tells a
 * real download from reuse of a file already cached.
 */
package com.sollefen.dosendev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	private static final String P = "com.sollefen.dosendev.";
	private static final String FILE = "com.sollefen.dosendev_cache.dat";
	private static final byte[] AUDIO = "ID3 a few bytes of audio".getBytes();
	/**
	 * This field is static because Robolectric builds CancelledDownloader from its class, so the
	 * downloader has no other way to reach the service under test; cancelStopsARunningDownload
	 * sets it.
	 */
	private static AudioCacheService cancelling;
	private final Application app = RuntimeEnvironment.getApplication();
	private final AtomicInteger served = new AtomicInteger();
	private HttpServer server;
	private String track;
	private ServiceController<AudioCacheService> controller;

	/**
	 * Plays the user's and the host's part: Cancel download is chosen once the download has
	 * started, and the CANCEL the service sends reaches the running downloader.
	 */
	public static class CancelledDownloader extends FileDownloader {
		@Override
		public void sendBroadcast(Intent intent) {
			super.sendBroadcast(intent);
			// Only the DOWNLOADING broadcast triggers the cancel, so the cancel lands after the
			// transfer has begun and before onHandleIntent returns.
			if (intent.getAction().endsWith(".DOWNLOADING")) {
				// Delivers the DOWNLOADING broadcast to the service before the cancel is
				// requested.
				ShadowLooper.idleMainLooper();
				cancelling.cancelDownload(intent.getStringExtra(P + "extra.FROM_URI"));
				// Hands the CANCEL intent the service just started to this same downloader, as
				// startId 2, while its onHandleIntent is still running.
				onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
			}
		}
	}

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port, and track is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track.mp3", exchange -> respond(exchange, "audio/mpeg", AUDIO));
		server.createContext("/page.html", exchange -> respond(exchange, "text/html; charset=utf-8", "<html></html>".getBytes()));
		server.start();
		track = "http://127.0.0.1:" + server.getAddress().getPort() + "/track.mp3";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void respond(HttpExchange exchange, String type, byte[] body) throws IOException {
		// The count is taken before replying, so every request to either path raises it.
		served.incrementAndGet();
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Starts the service as the screens do and switches it to the cache file.
	 */
	private AudioCacheService start() {
		// startCommand(0, 1) delivers the START intent as the screens would; switchCache must then
		// start an AudioCacheLoader as the next service, or next fails.
		controller = Robolectric.buildService(AudioCacheService.class, new Intent(P + "AudioCache.action.START"))
				.create().startCommand(0, 1);
		controller.get().switchCache(FILE);
		load();
		assertEquals(FILE, last("LOADED").getStringExtra(P + "extra.FILENAME"));
		return controller.get();
	}

	/**
	 * The next service the app started, which must be of the given type.
	 */
	private Intent next(Class<?> type) {
		// getNextStartedService removes the intent from the queue, so successive calls walk the
		// started services in order.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// The host's part: build the service for the intent the app started, run its job, deliver
	// its broadcasts.
	private void save() {
		Intent intent = next(AudioCacheSaver.class);
		Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
		ShadowLooper.idleMainLooper();
	}

	private void load() {
		Intent intent = next(AudioCacheLoader.class);
		Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The service class may be a subclass, which lets a test swap in CancelledDownloader, while
	 * the intent must still name FileDownloader.
	 */
	private void download(Class<? extends FileDownloader> type) {
		Intent intent = next(FileDownloader.class);
		Robolectric.buildService(type, intent).create().get().onHandleIntent(intent);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The last broadcast sent, which must be the service's broadcast of that name.
	 */
	private Intent last(String name) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast is checked; earlier ones are ignored.
		Intent intent = sent.get(sent.size() - 1);
		assertEquals(P + "AudioCache.broadcast." + name, intent.getAction());
		return intent;
	}

	@Test
	public void downloadedTrackStaysCachedAcrossARestart() throws IOException {
		AudioCacheService service = start();
		assertFalse(service.contains(track));

		// The third argument reaches the DOWNLOADED broadcast as AUTOPLAY, and download returns
		// true once it has queued the job.
		assertTrue(service.download(track, false, true));
		assertEquals(CacheItem.Status.QUEUED, service.getStatus(track));
		download(FileDownloader.class);
		assertTrue(last("DOWNLOADED").getBooleanExtra(P + "extra.AUTOPLAY", false));
		String path = service.getFilePath(track);
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));

		// Destroying the service starts an AudioCacheSaver, which save runs to write the cache
		// file that the next start reads back.
		controller.destroy();
		save();
		AudioCacheService again = start();
		assertTrue(again.isCached(track));
		assertEquals(CacheItem.Status.DOWNLOADED, again.getStatus(track));
		assertEquals(path, again.getFilePath(track));
	}

	@Test
	public void withoutOverwriteAPresentFileIsReusedAndAMissingOneDownloaded() {
		AudioCacheService service = start();
		service.download(track, false, false);
		download(FileDownloader.class);

		// When the track is already cached and overwrite is off, download still returns true, but
		// it only broadcasts ALREADY_IN_CACHE and starts no downloader.
		assertTrue(service.download(track, false, true));
		assertEquals(track, last("ALREADY_IN_CACHE").getStringExtra(P + "extra.FROM_URI"));
		assertNull(shadowOf(app).getNextStartedService());

		// Overwrite passes the cache's check, but the downloader keeps the file it finds.
		service.download(track, true, false);
		download(FileDownloader.class);
		last("DOWNLOADED");
		// There is still only one request, because the second download found the file and did not
		// fetch it.
		assertEquals(1, served.get());

		// Removing the file behind the cache's back makes the next download fetch it again, which
		// raises the count to 2.
		assertTrue(new File(service.getFilePath(track)).delete());
		service.download(track, false, false);
		download(FileDownloader.class);
		assertEquals(2, served.get());
		assertTrue(service.isCached(track));
	}

	@Test
	public void htmlIsRefusedAndNothingStartsWithoutANetwork() {
		AudioCacheService service = start();
		String page = track.replace("track.mp3", "page.html");
		service.download(page, false, false);
		download(FileDownloader.class);

		// The server answers the page with status 200, so the refusal comes from its Content-Type,
		// which the error message quotes.
		Intent error = last("ERROR");
		assertEquals(page, error.getStringExtra(P + "extra.FILE"));
		assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
		assertEquals(CacheItem.Status.ERROR, service.getStatus(page));
		// No file is left at the item's path after the refusal.
		assertFalse(new File(service.getFilePath(page)).exists());

		// With no active network, download refuses at once and starts nothing.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(service.download(track, false, false));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aDeleteEndingAfterTheServiceStopsIsDropped() {
		AudioCacheService service = start();
		service.download(track, false, false);
		download(FileDownloader.class);
		File file = new File(service.getFilePath(track));
		// Holds the AsyncTask work, so the deletion runs only after the service is destroyed.
		PausedExecutorService deleting = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(deleting);

		assertTrue(service.deleteItem(track));
		controller.destroy();
		// Runs the held delete and then delivers its result to the destroyed service; the test
		// fails if that throws, and the file must still be gone.
		deleting.runAll();
		ShadowLooper.idleMainLooper();
		assertFalse(file.exists());
	}

	@Test
	public void cancelStopsARunningDownload() {
		cancelling = start();
		cancelling.download(track, false, false);
		download(CancelledDownloader.class);

		// A cancelled item is not cached and leaves neither the file nor its .part file.
		assertEquals(CacheItem.Status.CANCELLED, cancelling.getStatus(track));
		assertFalse(cancelling.isCached(track));
		assertFalse(new File(cancelling.getFilePath(track)).exists());
		assertFalse(new File(cancelling.getFilePath(track) + ".part").exists());
	}

	@Test
	public void aLoadForAnEarlierSwitchIsIgnored() {
		// The service is built without a start command, so no loader has run yet; each switch
		// queues a loader, the one for earlier.dat first.
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		service.switchCache("earlier.dat");
		service.switchCache(FILE);

		load();
		int sent = shadowOf(app).getBroadcastIntents().size();
		// The last broadcast is still the loader's own LOADED, which shows the service did not
		// relay the load for the superseded file.
		assertEquals(P + "AudioCacheLoader.broadcast.LOADED", shadowOf(app).getBroadcastIntents().get(sent - 1).getAction());
		load();
		assertEquals(FILE, last("LOADED").getStringExtra(P + "extra.FILENAME"));
	}

	@Test
	public void aSwitchLoadsTheNewFileOnceTheOldIsSaved() {
		AudioCacheService service = start();
		service.switchCache("other.dat");

		// The switch first saves the current file, and the loader for other.dat starts only after
		// that save, so save must run before load.
		save();
		assertEquals(FILE, last("SAVED").getStringExtra(P + "extra.FILENAME"));
		load();
		assertEquals("other.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
	}
}
