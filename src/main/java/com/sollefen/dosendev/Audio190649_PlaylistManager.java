/*
 * Runs playlist load, expand and save requests, one at a time, on the IntentService worker thread,
 * while CANCEL is handled at once in onStartCommand on the main thread. Each step writes a status
 * both to a field and to shared preferences, so other components can poll it through loadStatus
 * and the isLoading, isExpanding and isSaving helpers. A loaded or expanded playlist replaces the
 * static currentPlaylist before a broadcast announces it. Failures go out as an ERROR broadcast
 * that carries the status.
 */
package com.sollefen.dosendev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio190649_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives this service; SAVE and EXPAND read it, and a successful LOAD or
	 * EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio190649_PlaylistManager() {
		super("Audio190649_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the load is cancelled, failed, stale, missing or unreadable. A cancelled or
	 * failed load sets ERROR_LOADING, and the caller then reports a cancel as CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		playlistStore = new Playlist.PlaylistLoader();

		if (playlistStore != null) {
			try {
				// Taken before loading, so age is measured from when the load began.
				long timestamp = System.currentTimeMillis();

				playlistStore.load(this, filename);

				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					// If stale, don't return playlist unless max age not specified
					long age = timestamp - playlistStore.timestamp;

					// The age check applies only when maxAgeMillis is above zero. With the default
					// 86400000 and a file saved 172800000 ms ago, age exceeds the limit, so the
					// status is STALE and null is returned. A saved timestamp later than now gives
					// a negative age, which is also STALE.
					if (!(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns UNKNOWN when the key has never been written. The preferences name must match the one
	 * in setStatus.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.sollefen.dosendev.Audio190649.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio190649_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the save and falls through to
	 * ERROR_SAVING. A successful save returns early with SAVED and a PLAYLIST_SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			playlistStore = new Playlist.PlaylistLoader(playlist);

			if (playlistStore == null) {
				return;
			}

			try {

				playlistStore.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent broadcast = new Intent();
				broadcast.setAction("com.sollefen.dosendev.Audio190649.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// If we got here there was a problem
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so a loadStatus call made right after this sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
				"com.sollefen.dosendev.Audio190649.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Adds the current status so receivers can tell which failure occurred; filename and playlist
	 * id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.sollefen.dosendev.Audio190649.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		return loadStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		// EXPANDING counts as both loading and saving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish; only a load or the expander is cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null
				&& (playlistStore.isLoading() || playlistStore.isSaving())) {
			playlistStore.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
		}

		if (playlistExpander != null
				&& (playlistExpander.isRunning() || playlistExpander.isPending())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.sollefen.dosendev.Audio190649.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
				// Without the extra, the max age is 86400000 ms (24 hours).
				long maxAgeMilliseconds = intent.getLongExtra("com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);

					// Checked after loading: a cancel from the service flag, the loader or the
					// expander turns the result into CANCELLED_LOADING, replacing any
					// ERROR_LOADING set by loadPlaylist.
					if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								// Playlist has been loaded
								Intent broadcast = new Intent();
								broadcast.setAction("com.sollefen.dosendev.Audio190649.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending, so receivers calling getCurrentPlaylist get
								// the new playlist.
								currentPlaylist = playlist;
								broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						} else {
							// Not loaded
							Intent broadcast = new Intent();
							broadcast.setAction("com.sollefen.dosendev.Audio190649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
							broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.sollefen.dosendev.Audio190649.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				String oldPlaylistId = null;
				Playlist newPlaylist = null;
				// Taken once, so a later change to currentPlaylist does not affect this expansion.
				Playlist oldPlaylist = currentPlaylist;

				if (oldPlaylist != null) {
					oldPlaylistId = oldPlaylist.id;

					int filesId = intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
						// A null filename passes this test, and savePlaylist then rejects it with
						// ERROR_SAVING.
						boolean save = !"".equals(filename)
									&& intent.getBooleanExtra("com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (!cancelled) {
						if (oldPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The expander keeps the old id and title, and the lines below
								// copy the remaining metadata, so only the tracks come from the
								// resource arrays.
								playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);

								if (playlistExpander != null) {
									String[] fileUrls = resources.getStringArray(filesId);
									String[] titles = resources.getStringArray(titlesId);
									String[] descriptions = resources.getStringArray(descriptionsId);
									String[] trackTypes = resources.getStringArray(trackTypesId);

									playlistExpander.description = oldPlaylist.description;
									playlistExpander.artworkUrl = oldPlaylist.artworkUrl;
									playlistExpander.author = oldPlaylist.author;
									playlistExpander.link = oldPlaylist.link;

									// The four arrays are read from the resource ids given in the
									// intent extras.
									newPlaylist = playlistExpander.expand(fileUrls, titles, descriptions, trackTypes).getPlaylist();
								}
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					}

					// A null result without a cancel becomes ERROR_EXPANDING; a cancel becomes
					// CANCELLED_EXPANDING.
					if (playlistExpander == null || !playlistExpander.isCancelled()) {
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (newPlaylist != null) {
								// New playlist ready
								Intent broadcast = new Intent();
								broadcast.setAction("com.sollefen.dosendev.Audio190649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = newPlaylist;
								broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
								sendBroadcast(broadcast);
							}

							// Saving runs after the EXPANDED broadcast, so the status moves on to
							// SAVING and then SAVED or ERROR_SAVING.
							if (save) {
								savePlaylist(newPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, oldPlaylistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				} else {
					// Without a current playlist there is nothing to expand, so the error
					// broadcast carries a null id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, oldPlaylistId);
				}
			} else if ("com.sollefen.dosendev.Audio190649.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again only when its inputs are valid.
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.sollefen.dosendev.Audio190649.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// Handled here, before the intent is queued for onHandleIntent()
            if ("com.sollefen.dosendev.Audio190649.PlaylistManager.action.CANCEL".equals(action)) {
				// Flags the worker job and tells the loader and expander to stop, then stops the
				// service. As in onDestroy, a running save is left to finish.
				cancelled = true;

				if (status != PlaylistStatus.SAVING && playlistStore != null) {
					playlistStore.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}

		// The superclass still queues the intent, including CANCEL, which onHandleIntent then
		// ignores.
		return super.onStartCommand(intent, flags, startId);
	}

}
