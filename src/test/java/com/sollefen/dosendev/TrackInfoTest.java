/*
 * Checks Downloader, TrackDetails.read and Audio190656TrackLoadListener, with a loopback
 * AudioServer on a free port for the downloads. download() turns the asynchronous Downloader into
 * a blocking call: the listener stores the result and releases a latch, and status codes are
 * collected as they arrive. The other tests build ID3v2.3 bytes by hand for the reader and feed
 * status codes straight into the listener to see which messages the screen keeps.
 */
package com.sollefen.dosendev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes a free port, so this server never clashes with SectionTest's fixed 8089;
		// url() reads the chosen port back.
		server = AudioServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs a Downloader to its end; returns the result, with the statuses it gave in codes. */
	private static DownloadResult download(String url, List<Integer> codes) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals yet must hand the result back.
		DownloadResult[] result = new DownloadResult[1];
		new Downloader(url, new Downloader.DownloadListener() {
			@Override
			public void onResult(DownloadResult r) {
				result[0] = r;
				// Counted down after the result is stored, so the waiting thread sees it once
				// await returns.
				done.countDown();
			}

			@Override
			public void onStatus(String message, int code) {
				codes.add(code);
			}
		}).start();
		// Fails after 20 seconds instead of hanging when onResult is never called.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return result[0];
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void taggedTrackServedOnLoopbackGivesItsDetails() throws Exception {
		List<Integer> codes = new ArrayList<>();
		DownloadResult result = download(url("/190649/track1.mp3"), codes);
		assertFalse(result.failed);
		// A successful download reports no status codes at all.
		assertTrue(codes.isEmpty());
		TrackDetails details = TrackDetails.read(result.data);
		assertEquals("Sample Artist", details.artist);
		assertEquals("Sample Album", details.album);
		assertEquals("2020", details.year);
	}

	@Test
	public void failuresGiveTheirCodesAndAFailedResult() throws Exception {
		List<Integer> codes = new ArrayList<>();
		// Loopback port 1, where no server is expected to listen, so the connection fails with the
		// I/O error code.
		assertTrue(download("http://127.0.0.1:1/190649/track1.mp3", codes).failed);
		assertEquals(List.of(Downloader.ERROR_IO), codes);
		codes.clear();
		// missing.mp3 does not match the server's track<digits>.mp3 pattern, so the server answers
		// 404 and the code is the HTTP error.
		assertTrue(download(url("/190649/missing.mp3"), codes).failed);
		assertEquals(List.of(Downloader.ERROR_HTTP), codes);
	}

	/**
	 * Builds one ID3v2.3 text frame: the four-character id, a four-byte big-endian size counting
	 * the encoding byte plus the text, two zero flag bytes, the encoding byte, then the text. Only
	 * the low two size bytes are filled, enough for texts under 65535 bytes; for "Title" the size
	 * is 6 and its bytes are 0, 0, 0, 6.
	 */
	private static byte[] frame(String id, int encoding, byte[] text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
		int size = text.length + 1;
		out.writeBytes(new byte[] {0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) encoding});
		out.writeBytes(text);
		return out.toByteArray();
	}

	@Test
	public void readsV23TextFramesInEachEncodingAndNoTagGivesNull() throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frames.writeBytes(frame("TIT2", 0, "Title".getBytes(StandardCharsets.ISO_8859_1)));
		// Encoding 1 is UTF-16 with a byte order mark; the mark and the trailing null are written
		// here and both must be dropped from the result.
		frames.writeBytes(frame("TPE1", 1, "\uFEFFÄrtist\0".getBytes(StandardCharsets.UTF_16LE)));
		// Encoding 3 is UTF-8, so the reader must accept it in this version 3 tag too.
		frames.writeBytes(frame("TALB", 3, "Albüm".getBytes(StandardCharsets.UTF_8)));
		// The genre text stops at its first null, so only the part before it is expected.
		frames.writeBytes(frame("TCON", 0, "(17)\0Rock".getBytes(StandardCharsets.ISO_8859_1)));
		// Sixteen zero bytes of padding after the last frame, where the reader must stop rather
		// than read another frame.
		frames.writeBytes(new byte[16]);
		int size = frames.size();
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		// Header: ID3, version 3.0, no flags, then a four-byte syncsafe size of 7 bits per byte
		// that leaves out the header. Only the low two bytes are set, which holds while the size
		// is under 16384; a size of 200 is written as 1, 72.
		tag.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7),
				(byte) (size & 0x7f)});
		frames.writeTo(tag);
		TrackDetails details = TrackDetails.read(tag.toByteArray());
		assertEquals("Ärtist", details.artist);
		assertEquals("Albüm", details.album);
		assertEquals("(17)", details.genre);
		// No year frame was written, and the field comes back empty rather than null.
		assertEquals("", details.year);
		// Ten bytes that do not begin with ID3 give null instead of details.
		assertNull(TrackDetails.read(new byte[] {(byte) 0xff, (byte) 0xfb, 0, 0, 0, 0, 0, 0, 0, 0}));
	}

	@Test
	public void helperKeepsTheMessageOfIoAndHttpErrorsOnly() {
		// Built but never created, so only the activity object and its fields are used, not its
		// views.
		Audio190656 audio = Robolectric.buildActivity(Audio190656.class).get();
		Audio190656TrackLoadListener listener = new Audio190656TrackLoadListener(audio, null);
		listener.onStatus("unreachable", Downloader.ERROR_IO);
		// ERROR_NO_DATA must not replace the message kept from the I/O error.
		listener.onStatus("no data", Downloader.ERROR_NO_DATA);
		assertEquals("unreachable", audio.errorMessage);
		// ERROR_HTTP does replace it.
		listener.onStatus("HTTP 404 Not Found", Downloader.ERROR_HTTP);
		assertEquals("HTTP 404 Not Found", audio.errorMessage);
	}
}
