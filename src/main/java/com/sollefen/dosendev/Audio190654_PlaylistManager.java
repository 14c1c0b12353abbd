/*
 * Runs playlist load, expand and save requests one after another on an IntentService worker
 * thread. It keeps the latest result in a process-wide static playlist and reports each outcome by
 * broadcast. onHandleIntent dispatches on the intent action: a load checks the file's timestamp
 * against a maximum age, and an expand builds a new playlist from the current one plus
 * string-array resources and can save it afterwards. Each status change goes to a field and to
 * SharedPreferences, so the static helpers can read it through any context. A cancel intent is
 * acted on earlier, in onStartCommand on the main thread, by flagging the worker and cancelling
 * the active loader and expander.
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

/**
 * Application's playlist manager. Coordinates the loading, expanding and saving
 * of playlists with caching and expiry logic.
 */
public class Audio190654_PlaylistManager extends IntentService {

	/**
	 * The loader, expander, status and cancel flag are volatile because the main thread reads them
	 * in onStartCommand and onDestroy while onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static, so the loaded or expanded playlist stays reachable through the static accessors
	 * after this service instance is destroyed, for as long as the process lives.
	 */
	private static Playlist currentPlaylist;
	private static final String PREFERENCES_NAME = "com.sollefen.dosendev.Audio190654.PlaylistManager";
	
	// Intent actions and intent extras
	private static final String ACTION_BASE = "com.sollefen.dosendev.Audio190654.PlaylistManager.action.";
	private static final String ACTION_LOAD = ACTION_BASE + "LOAD";
	private static final String ACTION_EXPAND = ACTION_BASE + "EXPAND";
	private static final String ACTION_SAVE = ACTION_BASE + "SAVE";
	private static final String ACTION_CANCEL = ACTION_BASE + "CANCEL";

	/**
	 * Callers must use these exact keys when building request intents, because onHandleIntent
	 * reads extras only under these names.
	 */
	private static final String EXTRA_BASE = "com.sollefen.dosendev.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";

	// Broadcast actions
	private static final String INTENT_BASE = "com.sollefen.dosendev.Audio190654.PlaylistManager.broadcast.";
	public static final String INTENT_PLAYLIST_LOADED = INTENT_BASE + "PLAYLIST_LOADED";
	public static final String INTENT_PLAYLIST_NOT_LOADED = INTENT_BASE + "PLAYLIST_NOT_LOADED";
	public static final String INTENT_PLAYLIST_EXPANDED = INTENT_BASE + "PLAYLIST_EXPANDED";
	public static final String INTENT_PLAYLIST_SAVED = INTENT_BASE + "PLAYLIST_SAVED";
	public static final String INTENT_ERROR = INTENT_BASE + "ERROR";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before it is widened to long; it
	 * is used when a load intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_CACHE_AGE = 24 * 60 * 60 * 1000; // 1 day

	/**
	 * Gets the currently loaded playlist.
	 * 
	 * @return Currently loaded playlist, may be <code>null</code>.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Sets the currently loaded playlist.
	 * 
	 * @param playlist New current playlist, may be <code>null</code>.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Gets the application's previous playlist manager status.
	 * 
	 * @param context Caller's context.
	 * @return Current status or {@link PlaylistStatus#UNKNOWN} if it has never been set.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Status is read back from the same private preferences file and "STATUS" key that
		// setStatus writes. This lets components that only hold a context see the state of the
		// most recent request.
		SharedPreferences settings = context.getSharedPreferences(
			PREFERENCES_NAME,
			Context.MODE_PRIVATE
		);
		if (settings != null && settings.contains("STATUS")) {			
			// The stored name must match a PlaylistStatus constant, since valueOf throws
			// IllegalArgumentException for any other string.
			result = PlaylistStatus.valueOf(
				settings.getString("STATUS", PlaylistStatus.UNKNOWN.name())
			);
		}
		return result;
	}
	
	/**
	 * Checks whether the playlist manager is currently expanding a playlist.
	 * 
	 * @param context Caller's context.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks whether the playlist manager is currently loading or expanding a playlist.
	 * 
	 * @param context Caller's context.
	 * @return <code>true</code> if a playlist load or expansion is in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks whether the playlist manager is currently saving or expanding a playlist.
	 * 
	 * @param context Caller's context.
	 * @return <code>true</code> if a playlist save or expansion is in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Creates a playlist manager.
	 */
	public Audio190654_PlaylistManager() {
		super("Audio190654_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While a save is in progress the loader is not marked cancelled, so an exit during saving
		// leaves the save call alone; the expander is cancelled in either case.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null) {
				if (playlistLoader.isLoading() || playlistLoader.isSaving()) {
					playlistLoader.loadMode = PlaylistLoader.LoadMode.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@SuppressWarnings("resource")
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxCacheAge = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_CACHE_AGE
				);
				// A null or empty filename skips loading entirely and is reported as
				// ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxCacheAge);
					// A cancel is checked before the null result. A cancelled load also returns
					// null, and without this order it would be broadcast as NOT_LOADED instead of
					// a CANCELLED_LOADING error.
					if (cancelled ||
						(playlistLoader != null && playlistLoader.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// The status extra carries the reason that loadPlaylist left behind:
						// STALE, NOT_FOUND or ERROR_LOADING.
						Intent bcastLoaded = new Intent();
						bcastLoaded.setAction(INTENT_PLAYLIST_NOT_LOADED);
						bcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						bcastLoaded.putExtra(EXTRA_STATUS, status.name());
						bcastLoaded.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(bcastLoaded);
					} else {
						if (playlist != null) {
							Intent bcastLoaded = new Intent();
							bcastLoaded.setAction(INTENT_PLAYLIST_LOADED);
							bcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced only on a successful load. The
							// status stays FRESH as set by loadPlaylist, and this broadcast sends
							// no status extra.
							currentPlaylist = playlist;
							bcastLoaded.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(bcastLoaded);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				String playlistId = null;
				// Expansion works on whatever playlist is current, so a successful load must come
				// first; with none, the else branch reports ERROR_EXPANDING with a null playlist
				// id.
				Playlist nonExpandedPlaylist = getCurrentPlaylist();
				if (nonExpandedPlaylist != null) {
					playlistId = nonExpandedPlaylist.id;
					// Resource ids default to 0 when the extra is absent, and each id is passed
					// straight to getStringArray.
					int fileNamesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int mimeTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving follows expansion only when the save extra is true and the filename
					// is not the empty string.
					boolean save = (
						"".equals(filename) == false && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
					);
					// The flag is set by onStartCommand when a cancel arrived before this request
					// started work, so the expansion is skipped.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, nonExpandedPlaylist.id);				
						return;
					} else if (nonExpandedPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistExpander(
								nonExpandedPlaylist.id, nonExpandedPlaylist.title
							);
							if (playlistExpander != null) {
								String[] fileNames = res.getStringArray(fileNamesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(mimeTypesId);
								// The playlist's metadata fields are copied onto the expander
								// before expand, so the expanded playlist can carry them over.
								playlistExpander.description = nonExpandedPlaylist.description;
								playlistExpander.artworkUrl = nonExpandedPlaylist.artworkUrl;
								playlistExpander.author = nonExpandedPlaylist.author;
								playlistExpander.link = nonExpandedPlaylist.link;
								playlist = playlistExpander.expand(
									fileNames, titles, descriptions, trackTypes
								).getPlaylist();
							}
						}
					}
					// The expander's own cancel flag is checked before the result, so a cancel
					// during expansion reports CANCELLED_EXPANDING even if a playlist was
					// produced.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {				
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							Intent bcastExpanded = new Intent();
							bcastExpanded.setAction(INTENT_PLAYLIST_EXPANDED);
							bcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the optional
							// save, and savePlaylist then writes this new playlist.
							currentPlaylist = playlist;
							bcastExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							sendBroadcast(bcastExpanded);				
							if (save) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);				
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing playlist or filename makes savePlaylist report ERROR_SAVING rather
				// than throw.
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel is handled here, on the main thread, because onHandleIntent runs queued intents
		// one at a time and would only see it after the running request finished. The cancel
		// intent is still passed to super, and onHandleIntent then ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			// As in onDestroy, a running save is left to finish.
			if (status != PlaylistStatus.SAVING && playlistLoader != null) {
				playlistLoader.loadMode = PlaylistLoader.LoadMode.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// stopSelf lets the service be destroyed, and onDestroy repeats the loader and
			// expander cancellation for anything still pending.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Returns the playlist only when it loaded and is fresh, otherwise null with the reason left
	 * in status as STALE, NOT_FOUND or ERROR_LOADING. A cancelled or failed load sets
	 * ERROR_LOADING, and the caller then reports a cancel as CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		playlistLoader = new PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The clock is read before load, so the age is measured from the start of this
				// request. Example: maxAge 86,400,000 with a file timestamp two hours earlier
				// gives an offset of 7,200,000, so the playlist is FRESH.
				long offsetMilliseconds = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!(playlistLoader.isCancelled() || playlistLoader.hasFailed())) {
					offsetMilliseconds -= playlistLoader.timestamp;
					// A max age of zero or less turns off expiry. A negative offset, meaning a
					// timestamp later than the start of the load, counts as STALE.
					if (maxAgeMilliseconds <= 0
						|| (offsetMilliseconds >= 0 && offsetMilliseconds <= maxAgeMilliseconds)) {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename falls through to the ERROR_SAVING
		// broadcast at the end.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// A new loader wrapping the playlist replaces the field, so onDestroy and
			// onStartCommand act on this save rather than on an earlier load.
			playlistLoader = new PlaylistLoader(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent bcast = new Intent();
					bcast.setAction(INTENT_PLAYLIST_SAVED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					bcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(bcast);
					// Return skips the shared error path below, which is reached by invalid
					// arguments and by a failed save alike.
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		// The field is set first for this instance. The preference write then uses commit, which
		// is synchronous, so a getStatus call made after setStatus returns sees the new value.
		this.status = status;
		SharedPreferences settings = getSharedPreferences(
			PREFERENCES_NAME, Context.MODE_PRIVATE
		);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent bcast = new Intent();
		bcast.setAction(INTENT_ERROR);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra comes from the field, so setStatus must be called before broadcastError
		// for the error to carry the right reason.
		bcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(bcast);
	}
}
