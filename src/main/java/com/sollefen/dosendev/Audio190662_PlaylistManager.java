/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, and reports each
 * outcome as a broadcast. onHandleIntent dispatches on the action. LOAD goes through loadPlaylist,
 * which uses a PlaylistLoader and an age check. EXPAND builds a new playlist from four
 * string-array resources with a PlaylistExpander, and can then call savePlaylist. Every status
 * change is stored both in the instance field and in private SharedPreferences, so the static
 * readers can query it from any ContextWrapper. A CANCEL intent is handled in onStartCommand, and
 * a save already under way is left to finish there and in onDestroy. The static currentPlaylist is
 * replaced only after a successful load or expand.
 */
package com.sollefen.dosendev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.sollefen.dosendev.Playlist.PlaylistExpander;
import com.sollefen.dosendev.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio190662_PlaylistManager extends IntentService {
	
	// Intent extras
	private static final String EXTRA_STATUS = "com.sollefen.dosendev.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.sollefen.dosendev.PlaylistManager.extra.FILENAME";
	/**
	 * Maximum age in milliseconds for LOAD. If absent it defaults to 1000*60*60*24 = 86,400,000
	 * (one day). Zero or a negative value turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE = "com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Expanding intent extras
	private static final String EXTRA_FILES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID";
	// Intent actions
	private static final String ACTION_LOAD = "com.sollefen.dosendev.Audio190662.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.sollefen.dosendev.Audio190662.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.sollefen.dosendev.Audio190662.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.sollefen.dosendev.Audio190662.PlaylistManager.action.CANCEL";
	// Intent broadcast actions
	private static final String ACTION_PLAYLIST_LOADED = "com.sollefen.dosendev.Audio190662.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.sollefen.dosendev.Audio190662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = "com.sollefen.dosendev.Audio190662.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.sollefen.dosendev.Audio190662.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR = "com.sollefen.dosendev.Audio190662.PlaylistManager.broadcast.ERROR";
	
	public Audio190662_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio190662_PlaylistManager");
	}
	/**
	 * onHandleIntent writes this on the worker thread, while onStartCommand and onDestroy read it
	 * on the main thread; hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only the latest loader and expander are kept, since each load, save or expand replaces them,
	 * so a cancel reaches whichever one is current.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared here, so it stays true for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so callers read and replace it through the accessors below without a service
	 * instance.
	 */
	private static Playlist currentPlaylist; // Can only ever be one
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Reads the persisted value rather than the field, so it works from any context; returns
	 * UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.sollefen.dosendev.Audio190662.PlaylistManager", Context.MODE_PRIVATE);
		if (null != prefs) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		boolean b = false;
		PlaylistStatus status = readStatus(ctx);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			b = true;
		}
		return b;
	}
	static boolean isExpanding(ContextWrapper ctx) {
		boolean b = false;
		PlaylistStatus status = readStatus(ctx);
		if (status == PlaylistStatus.EXPANDING) {
			b = true;
		}
		return b;
	}
	/**
	 * EXPANDING counts here because an expand can end in a save when SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		boolean b = false;
		PlaylistStatus status = readStatus(ctx);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			b = true;
		}
		return b;
	}
	
	/**
	 * commit() writes synchronously, so a readStatus call right after this sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.sollefen.dosendev.Audio190662.PlaylistManager", Context.MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends whatever status was set just before the call, which tells receivers which kind of
	 * failure occurred.
	 */
	private void broadcastError(String filename, String expandingPlaylistId) {
		
		Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != expandingPlaylistId) {
			i.putExtra(EXTRA_PLAYLIST_ID, expandingPlaylistId);
		}
		sendBroadcast(i);
	}

	/**
	 * Returns null on cancellation, loader failure, stale data, missing file or I/O error; the
	 * status set here records which, and the caller reports a cancel as CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeToleranceMillisecs) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (null != loader) {
			try {
				// The time is taken before load(), so the age is measured from the start of the
				// request.
				final long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) { // Don't build playlist if errors occurred
					final long estimatedAge = currentTimeMillis - loader.timestamp;
					// Example: with the default limit of 86,400,000, data stamped 90,000,000 ms
					// ago is STALE. A timestamp later than the clock gives a negative age, which
					// is also STALE.
					if ((0 < maxAgeToleranceMillisecs) && (estimatedAge < 0 || estimatedAge > maxAgeToleranceMillisecs)) {
						// Nope, too old; start again with fresh data
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Saves the playlist; broadcasts an error if the arguments are invalid or saving fails
	 * @param playlist Playlist object to save
	 * @param filename Filename to save to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (null == playlist || null == filename || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
        setStatus(PlaylistStatus.SAVING);
		// The saving loader replaces the field, but the cancel paths skip it while the status is
		// SAVING.
		loader = new PlaylistLoader(playlist);
		if (null != loader) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction(ACTION_PLAYLIST_SAVED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(i);
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Don't cancel saving operation if it was already started
		if (status != PlaylistStatus.SAVING && null != loader && (loader.isLoading() || loader.isSaving())) {
			loader.loadMode = PlaylistLoader.LoadMode.CANCELLED;
		}
		if (null != expander && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on one worker thread, one queued intent at a time.
		if (null != intent) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so the static readers see it
				// at once.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 1000L*60*60*24);
				if (null == filename || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel can arrive through onStartCommand while load() runs, so all three
					// cancel sources are checked after it returns.
					if (!cancelled && (null == loader || !loader.isCancelled()) && (null == expander || !expander.isCancelled())) {
						if (null != playlist) {
							if (null != playlist) {
								final Intent i = new Intent();
								i.setAction(ACTION_PLAYLIST_LOADED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist changes only on success; a failed or stale
								// load leaves the previous one in place.
								currentPlaylist = playlist;
								i.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(i);
							}
						} else {
							final Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The status comes from loadPlaylist, for example STALE, NOT_FOUND or
							// ERROR_LOADING.
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(i);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied to a local so the expansion keeps using one source even if
				// setCurrentPlaylist is called meanwhile.
				final Playlist playlist = currentPlaylist;
				if (null != playlist) {
					// Kept so the error broadcasts can still name the source playlist.
					final String rememberId = playlist.id;
					final int dataResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int textDescriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackFlagsResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test; if the save flag is set,
					// savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveIt = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					final Playlist newPlaylist;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						newPlaylist = null;
						return;
					} else if (null != playlist) {
						final Resources res = getResources();
						if (null != res) {
							expander = new PlaylistExpander(playlist.id, playlist.title);
							if (null != expander) {
								// An absent extra gives id 0, for which getStringArray throws
								// Resources.NotFoundException; nothing here catches it.
								final String[] data = res.getStringArray(dataResId);
								final String[] titles_main = res.getStringArray(titleResId);
								final String[] texts = res.getStringArray(textDescriptionResId);
								final String[] trackFlags = res.getStringArray(trackFlagsResId);
								// The source playlist's metadata is copied onto the expander
								// before expand runs.
								expander.author = playlist.author;
								expander.artworkUrl = playlist.artworkUrl;
								expander.description = playlist.description;
								expander.link = playlist.link;
								newPlaylist = expander.expand(data, titles_main, texts, trackFlags).getPlaylist();
							} else {
								newPlaylist = null;
							}
						} else {
							newPlaylist = null;
						}
					} else {
						newPlaylist = null;
					}
					// Cancellation is checked before the result, so a cancelled expander reports
					// CANCELLED_EXPANDING even if it produced a playlist.
					if (null != expander && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, rememberId);
					} else if (null != newPlaylist) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null != newPlaylist) {
							final Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so receivers that call
							// getCurrentPlaylist get the expanded playlist.
							currentPlaylist = newPlaylist;
							i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
							sendBroadcast(i);
						}
						// The save runs after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then SAVED or ERROR_SAVING.
						if (saveIt) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, rememberId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist sets SAVING again, or ERROR_SAVING if there is no playlist or no
				// filename.
				savePlaylist(Audio190662_PlaylistManager.currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			final String action = intent.getAction();
			final boolean cancel = ACTION_CANCEL.equals(action);
			if (cancel) {
				cancelled = true;
				// As in onDestroy, a running save is left to finish.
				if (status != PlaylistStatus.SAVING && null != loader) {
					loader.loadMode = PlaylistLoader.LoadMode.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}
				// The service stops, and onDestroy then repeats its own cancel checks.
				stopSelf();
			}
		}
		// The super call still queues the intent, including CANCEL, which onHandleIntent ignores.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
}
