/*
 * Each intent is handled on IntentService's worker thread. The filename extra is opened with
 * openFileInput and the saved HashMap is copied into a new AudioCacheMap. One broadcast then goes
 * out whose action ends in LOADED or ERROR, and it always carries both the file name and the map.
 */
package com.sollefen.dosendev;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the map from the private file FILENAME on the worker thread and answers with LOADED
 * carrying it, or ERROR when the file cannot be read. A file that does not exist yet loads as an
 * empty map, so the first switch to it succeeds and the cache is saved there from then on.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(Intent intent) {
		final String fileName = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
		// On ERROR the map is still sent, and it is empty, since putAll runs only after readObject
		// has returned the whole map.
		final AudioCacheMap cache = new AudioCacheMap();
		String result = "LOADED";

		// try-with-resources closes the stream on every path, including the failing ones.
		try (ObjectInputStream in = new ObjectInputStream(openFileInput(fileName))) {
			cache.items.putAll((HashMap<String, CacheItem>) in.readObject());
		} catch (FileNotFoundException e) {
			// no cache saved yet: the map stays empty
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			result = "ERROR";
		}

		// For example com.sollefen.dosendev.AudioCacheLoader.broadcast.LOADED; the file name in
		// the extras tells a receiver which file this answers.
		Intent broadcast = new Intent("com.sollefen.dosendev.AudioCacheLoader.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.sollefen.dosendev.extra.FILENAME", fileName);
		broadcast.putExtra("com.sollefen.dosendev.extra.AUDIO_CACHE", cache);
		sendBroadcast(broadcast);
	}
}
