/*
 * Runs on the IntentService worker thread and writes the parcelled map's items as one serialized
 * HashMap to a private app file, replacing that file. It then broadcasts SAVED or ERROR with the
 * file name, so listeners can tell which save finished.
 */
package com.sollefen.dosendev;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the items of the AUDIO_CACHE map to the private file FILENAME on the worker thread and answers with
 * SAVED, or ERROR when the file cannot be written.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String fileName = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
		final AudioCacheMap cache = intent.getParcelableExtra("com.sollefen.dosendev.extra.AUDIO_CACHE");
		// Starts as ERROR and becomes SAVED only after writeObject returns, so any IOException
		// leaves ERROR.
		String result = "ERROR";

		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE))) {
			out.writeObject(cache.items);
			result = "SAVED";
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent broadcast = new Intent("com.sollefen.dosendev.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.sollefen.dosendev.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
