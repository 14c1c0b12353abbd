/*
 * Runs playlist work on the service's worker thread: loading a playlist file, expanding the
 * current playlist from four string-array resources, and saving it, with each outcome sent as a
 * broadcast. The finished playlist is kept in a static field that the rest of the package reads
 * and writes through the static getter and setter. Every step records a PlaylistStatus in a
 * volatile field and also in private shared preferences, so the static helpers can read the state
 * from any context without a service instance. A CANCEL intent is acted on in onStartCommand, on
 * the main thread, by marking the loader and expander cancelled and stopping the service.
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

public class Audio190653_PlaylistManager extends IntentService {
	/**
	 * Shared by all service instances; replaced only after a successful LOAD or EXPAND, or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent replaces it on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent; LOAD and EXPAND check it only after their work is done.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio190653_PlaylistManager() {
		super("Audio190653_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null on every failure, and the status tells why: STALE, NOT_FOUND or ERROR_LOADING.
	 * A maxAgeMillis of zero or less turns off the age check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist newPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load so that time spent reading the file does not count toward the
				// age.
				long systemTime = System.currentTimeMillis();
				loader.load(this, filename);
				// If the loader is cancelled or has failed here, nothing is read and the status
				// is ERROR_LOADING; the caller reports a cancel as CANCELLED_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long fileTime = loader.timestamp;
					// Example: now is 1,000,000 and the file timestamp is 900,000, so the offset
					// is 100,000, which is fresh under the one-day default of 86,400,000. A
					// timestamp later than now gives a negative offset and also counts as stale.
					long offset = systemTime - fileTime;
					if (maxAgeMillis > 0) {
						if (offset < 0 || offset > maxAgeMillis) {
							setStatus(PlaylistStatus.STALE);
							return newPlaylist;
						}
					}
					newPlaylist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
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
		return newPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. A stored string that is not a constant
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus st = PlaylistStatus.UNKNOWN;
		SharedPreferences statusPrefs = context
				.getSharedPreferences(
						"com.sollefen.dosendev.Audio190653.PlaylistManager",
						Context.MODE_PRIVATE);
		if (statusPrefs != null && statusPrefs.contains("STATUS")) {
			String stStr = statusPrefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name());
			st = PlaylistStatus.valueOf(stStr);
		}
		return st;
	}

	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
	 * error broadcast. Only a completed save broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist toSave, String filename) {
		if (toSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(toSave);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent savedIntent = new Intent();
				savedIntent
						.setAction("com.sollefen.dosendev.Audio190653.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedIntent
						.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent
						.putExtra(
								"com.sollefen.dosendev.PlaylistManager.extra.FILENAME",
								filename);
				sendBroadcast(savedIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		// setStatus must run first, because broadcastError copies the current status into its
		// STATUS extra.
		broadcastError(filename, null);
	}

	/** Sets current status in the manager and saves it in Shared Preferences. */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences statusPrefs = getSharedPreferences(
				"com.sollefen.dosendev.Audio190653.PlaylistManager",
				Context.MODE_PRIVATE);
		if (statusPrefs != null) {
			SharedPreferences.Editor editor = statusPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so readStatus sees the new value as soon as this
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * Always carries STATUS; FILENAME and PLAYLIST_ID are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent
				.setAction("com.sollefen.dosendev.Audio190653.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(
				"com.sollefen.dosendev.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			errorIntent
					.putExtra(
							"com.sollefen.dosendev.PlaylistManager.extra.FILENAME",
							filename);
		}
		if (playlistId != null) {
			errorIntent
					.putExtra(
							"com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID",
							playlistId);
		}
		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a loader that is loading or saving under
		// another status is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null
					&& (loader.isLoading() || loader.isSaving())) {
				loader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on one worker thread, one intent at a time, so these branches
		// never overlap within the same instance.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.sollefen.dosendev.Audio190653.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
				// defaults to one day
				long maxAgeMillis = intent
						.getLongExtra(
								"com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				// Fails before touching the loader, so the later cancel check does not run.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);
					// The loader and expander are checked as well, because a CANCEL can arrive
					// while the load is running. The expander may be left over from an earlier
					// EXPAND.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								Intent newIntent = new Intent();
								newIntent
										.setAction("com.sollefen.dosendev.Audio190653.PlaylistManager.broadcast.PLAYLIST_LOADED");
								newIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast, so receivers that call
								// getCurrentPlaylist get the new playlist.
								currentPlaylist = newPlaylist;
								newIntent
										.putExtra(
												"com.sollefen.dosendev.PlaylistManager.extra.FILENAME",
												filename);
								sendBroadcast(newIntent);
							}
						} else {
							// Reached without a cancel when loadPlaylist returned null. STATUS
							// then holds STALE, NOT_FOUND or ERROR_LOADING.
							Intent errorIntent = new Intent();
							errorIntent
									.setAction("com.sollefen.dosendev.Audio190653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							errorIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							errorIntent
									.putExtra(
											"com.sollefen.dosendev.PlaylistManager.extra.STATUS",
											status.name());
							errorIntent
									.putExtra(
											"com.sollefen.dosendev.PlaylistManager.extra.FILENAME",
											filename);
							sendBroadcast(errorIntent);
						}
					}
				}
			} else if ("com.sollefen.dosendev.Audio190653.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				// Read once into a local, so a concurrent setCurrentPlaylist cannot swap the
				// playlist partway through the expansion.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String playlistId = playlist.id;
					// If an extra is missing, its id stays 0, and getStringArray below throws
					// Resources.NotFoundException, which this method does not catch.
					int filesResId = intent
							.getIntExtra(
									"com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID",
									0);
					int titlesResId = intent
							.getIntExtra(
									"com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID",
									0);
					int descrResId = intent
							.getIntExtra(
									"com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					int typesResId = intent
							.getIntExtra(
									"com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					String filename = intent
							.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A null filename passes this test, so the save is still attempted, and
					// savePlaylist then ends in ERROR_SAVING.
					if (!"".equals(filename)) {
						if (intent
								.getBooleanExtra(
										"com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false)) {
							saveAfterExpanding = true;
						}
					}
					Resources r = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else {
						if (playlist != null) {
							r = getResources();
							if (r != null) {
								expander = new Playlist.PlaylistExpander(
										playlist.id, playlist.title);
								if (expander != null) {
									String[] sourceFiles = r
											.getStringArray(filesResId);
									String[] titles = r
											.getStringArray(titlesResId);
									String[] descriptions = r
											.getStringArray(descrResId);
									String[] types = r
											.getStringArray(typesResId);
									// The expander constructor takes only the id and title, so the
									// remaining metadata is copied over here.
									expander.description = playlist.description;
									expander.artworkUrl = playlist.artworkUrl;
									expander.author = playlist.author;
									expander.link = playlist.link;
									newPlaylist = expander.expand(
											sourceFiles, titles,
											descriptions, types)
											.getPlaylist();
								}
							}
						}
					}
					// Checked before the result, so a cancel wins even when expand returned a
					// playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							Intent newIntent = new Intent();
							newIntent
									.setAction("com.sollefen.dosendev.Audio190653.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							newIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newPlaylist;
							newIntent
									.putExtra(
											"com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID",
											newPlaylist.id);
							sendBroadcast(newIntent);
						}
						// Runs after the EXPANDED broadcast, so the stored status then moves on to
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if ("com.sollefen.dosendev.Audio190653.PlaylistManager.action.SAVE"
					.equals(action)) {
				// Saves whatever currentPlaylist holds; if that is null, the save ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent
						.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.sollefen.dosendev.Audio190653.PlaylistManager.action.CANCEL"
					.equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before super queues the intent, so a cancel takes effect while
		// the worker is still busy. The queued CANCEL then reaches onHandleIntent, whose CANCEL
		// branch does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.sollefen.dosendev.Audio190653.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Never reset, so every later intent handled by this instance is treated as
				// cancelled. As in onDestroy, a running save is left to finish.
				cancelled = true;
				if (status != PlaylistStatus.SAVING && loader != null) {
					loader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stops the service after the current intent; onDestroy then cancels again
				// whatever is still running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
