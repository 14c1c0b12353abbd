/*
 * Requests queue on one worker thread. For each, onHandleIntent skips the fetch when the target
 * exists and overwriting is off; otherwise it runs download. It then broadcasts exactly one of
 * CANCELLED, ERROR or DOWNLOADED, carrying the request's FROM_URI, TO_PATH and AUTOPLAY.
 * DOWNLOADING is sent only after the content type has passed. The cancelled and currentUri fields
 * are the only state shared with the main thread.
 */
package com.sollefen.dosendev;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI to TO_PATH, one download at a time on the IntentService worker thread. CANCEL
 * is handled in onStartCommand on the main thread so it can stop the running download. The body is
 * written to TO_PATH.part and renamed when complete, so a file at TO_PATH is always whole.
 */
public class FileDownloader extends IntentService {

	private static final String CANCEL = "com.sollefen.dosendev.FileDownloader.action.CANCEL";

	/**
	 * The URI of the running download, or null. Volatile because onStartCommand reads it on the main
	 * thread while onHandleIntent sets it on the worker.
	 */
	private volatile String currentUri;
	/**
	 * Set from the main thread by a matching CANCEL and reset by the worker before each download,
	 * so a cancel never carries over to the next request.
	 */
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A CANCEL for any URI but the running one does nothing. The intent still goes to super and
		// is queued, but onHandleIntent does nothing with it.
		if (intent != null && CANCEL.equals(intent.getAction())) {
			String fromUri = intent.getStringExtra("com.sollefen.dosendev.extra.FROM_URI");
			if (fromUri != null && fromUri.equals(currentUri)) {
				cancelled = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || CANCEL.equals(intent.getAction())) {
			return;
		}

		final String fromUri = intent.getStringExtra("com.sollefen.dosendev.extra.FROM_URI");
		final String toPath = intent.getStringExtra("com.sollefen.dosendev.extra.TO_PATH");
		final File file = new File(toPath);

		// Without OVERWRITE a file already at TO_PATH is kept and reported as downloaded.
		if (!file.exists() || intent.getBooleanExtra("com.sollefen.dosendev.extra.OVERWRITE", false)) {
			cancelled = false;
			currentUri = fromUri;
			final String error = download(intent, fromUri, file);
			// Cleared before the result broadcast, so a late CANCEL for this URI no longer
			// matches.
			currentUri = null;
			// The cancel is checked before the error, so a download stopped by a cancel is
			// reported as CANCELLED even if it also failed.
			if (cancelled) {
				broadcast("CANCELLED", intent, null);
				return;
			}
			if (error != null) {
				broadcast("ERROR", intent, error);
				return;
			}
		}
		broadcast("DOWNLOADED", intent, null);
	}

	/**
	 * Returns null when the file was written or the download was cancelled, else the error message.
	 * A cancelled or failed download leaves no file behind.
	 */
	private String download(Intent intent, String fromUri, File file) {
		final File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			connection.setRequestProperty("Accept", intent.getStringExtra("com.sollefen.dosendev.extra.ACCEPT_HEADER"));
			// An HTML page served in place of audio is refused before anything is written.
			final String type = connection.getContentType();
			final ArrayList<String> refused = intent.getStringArrayListExtra("com.sollefen.dosendev.extra.UNACCEPTABLE_MIME_TYPES");
			// Only the media type is compared, so "text/html; charset=UTF-8" becomes "text/html".
			// The list is matched as given, so its entries need to be lower case. A refusal
			// returns before the .part file is opened, so nothing is written to disk.
			if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT))) {
				return "Unacceptable content type " + type + " from " + fromUri;
			}
			broadcast("DOWNLOADING", intent, null);

			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				final byte[] buffer = new byte[8192];
				int count;
				// The flag is tested between 8 KB reads, so a cancel takes effect once the read in
				// progress returns.
				while (!cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			if (cancelled) {
				part.delete();
				return null;
			}
			// renameTo reports failure by returning false rather than throwing, so that case is
			// turned into the error message here.
			return part.renameTo(file) ? null : "Unable to write " + file.getPath();
		} catch (IOException e) {
			// An IOException from connecting, reading or writing removes whatever part was
			// written.
			part.delete();
			return e.toString();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Sends the named broadcast with FROM_URI, TO_PATH and AUTOPLAY from the request.
	 */
	private void broadcast(String name, Intent request, String errorMessage) {
		Intent broadcast = new Intent("com.sollefen.dosendev.FileDownloader.broadcast." + name);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.sollefen.dosendev.extra.FROM_URI", request.getStringExtra("com.sollefen.dosendev.extra.FROM_URI"));
		broadcast.putExtra("com.sollefen.dosendev.extra.TO_PATH", request.getStringExtra("com.sollefen.dosendev.extra.TO_PATH"));
		broadcast.putExtra("com.sollefen.dosendev.extra.AUTOPLAY", request.getBooleanExtra("com.sollefen.dosendev.extra.AUTOPLAY", false));
		if (errorMessage != null) {
			broadcast.putExtra("com.sollefen.dosendev.extra.ERROR_MESSAGE", errorMessage);
		}
		sendBroadcast(broadcast);
	}
}
