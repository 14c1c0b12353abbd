/*
 * Each start call spawns a thread that asks for the first MAX_BYTES of the URL with a Range
 * header, reads at most that much and reports through the listener on that thread. Failures call
 * onStatus before onResult. An empty body calls onStatus but leaves failed false and data null.
 */
package com.sollefen.dosendev;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Fetches the start of a track's file, enough for its ID3v2 tag, on a background thread. The
 * listener is called on that thread: onStatus for a failure, then always onResult.
 */
public class Downloader {
	public interface DownloadListener {
		void onResult(DownloadResult result);

		void onStatus(String message, int code);
	}

	/** onStatus codes: the connection or read failed, no data, an HTTP error status. */
	public static final int ERROR_IO = -1;
	public static final int ERROR_NO_DATA = -2;
	public static final int ERROR_HTTP = -3;

	static final int MAX_BYTES = 64 * 1024;

	private final String url;
	private final DownloadListener listener;

	public Downloader(String url, DownloadListener listener) {
		this.url = url;
		this.listener = listener;
	}

	public void start() {
		new Thread(this::fetch, "Downloader").start();
	}

	private void fetch() {
		DownloadResult result = new DownloadResult();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("Range", "bytes=0-" + (MAX_BYTES - 1));
			int code = connection.getResponseCode();
			// Any 2xx passes, so both 206 for an honoured range and 200 from a server ignoring it
			// count as success.
			if (code / 100 != 2) {
				result.failed = true;
				listener.onStatus("HTTP " + code + " " + connection.getResponseMessage(),
						ERROR_HTTP);
			} else {
				byte[] buffer = new byte[MAX_BYTES];
				int length = 0;
				try (InputStream in = connection.getInputStream()) {
					int n;
					// Example: from a server that ignores Range and sends a 5 MB file, reading
					// stops at 65536 bytes and the stream is closed.
					while (length < MAX_BYTES
							&& (n = in.read(buffer, length, MAX_BYTES - length)) > 0) {
						length += n;
					}
				}
				if (length == 0) {
					listener.onStatus("No data", ERROR_NO_DATA);
				} else {
					// Trims the array to the bytes actually read, so a 10 KB file gives a 10 KB
					// array.
					result.data = Arrays.copyOf(buffer, length);
				}
			}
		} catch (IOException e) {
			result.failed = true;
			listener.onStatus(e.toString(), ERROR_IO);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached after the finally block, so the connection is already disconnected when onResult
		// runs.
		listener.onResult(result);
	}
}
