package com.sollefen.dosendev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
  * <p>
  * Performs all file/data access for playlists. All playlist ops are done asynchronously
  * using an IntentService. Clients start the desired action while passing any required
  * parameters as extras, and can cancel with the {@link #ACTION_CANCEL} action. Clients
  * can check the status of the current load or expand operation at any time. The service
  * can be stopped with any in-progress loading operation being cancelled.
  * </p>
  * 
  */
public class Audio190656_PlaylistManager extends IntentService {	
	/**
	 * <p>
	 * Action to load a playlist from file.
	 * </p>
	 * <p>
	 * Parameters:<br>
	 * 1. {@link #EXTRA_FILENAME}<br>
	 * 2. {@link #EXTRA_MAX_AGE_MILLISECS}
	 * </p> 
	 */
	public static final String ACTION_LOAD =
		"com.sollefen.dosendev.Audio190656.PlaylistManager.action.LOAD";
	/**
	 * <p>
	 * Action to expand the titles, descriptions and track types for the current playlist.
	 * </p>
	 * <p>
	 * Parameters:<br>
	 * 1. {@link #EXTRA_FILES_RES_ID}<br>
	 * 2. {@link #EXTRA_TITLES_RES_ID}<br>
	 * 3. {@link #EXTRA_DESCRIPTIONS_RES_ID}<br>
	 * 4. {@link #EXTRA_TRACK_TYPES_RES_ID}<br>
	 * 5. {@link #EXTRA_FILENAME}<br>
	 * 6. {@link #EXTRA_SAVE_AFTER_EXPANDING}
	 * </p> 
	 */
	public static final String ACTION_EXPAND =
		"com.sollefen.dosendev.Audio190656.PlaylistManager.action.EXPAND";
	/**
	 * <p>
	 * Action to save the current playlist to a local playlist file.
	 * </p>
	 * <p>
	 * Parameters:<br>
	 * 1. {@link #EXTRA_FILENAME}
	 * </p> 
	 */
	public static final String ACTION_SAVE =
		"com.sollefen.dosendev.Audio190656.PlaylistManager.action.SAVE";
	
	/**
	 * <p>
	 * Action to cancel any in-progress load or expand operation and stop the service.
	 * </p>
	 */
	public static final String ACTION_CANCEL =
		"com.sollefen.dosendev.Audio190656.PlaylistManager.action.CANCEL";

	/**
	 * <p>
	 * Broadcast to signal that a playlist was loaded successfully.<br>
	 * </p>
	 * <p>
	 * Extras:<br>
	 * 1. {@link #EXTRA_FILENAME}
	 * </p>
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
		"com.sollefen.dosendev.Audio190656.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	/**
	 * <p>
	 * Broadcast to signal that a playlist was not loaded successfully.<br>
	 * </p>
	 * <p>
	 * Extras:<br>
	 * 1. {@link #EXTRA_STATUS}<br>
	 * 2. {@link #EXTRA_FILENAME}
	 * </p>
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.sollefen.dosendev.Audio190656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * <p>
	 * Broadcast to signal that a playlist was expanded successfully.<br>
	 * </p>
	 * <p>
	 * Extras:<br>
	 * 1. {@link #EXTRA_PLAYLIST_ID}
	 * </p>
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.sollefen.dosendev.Audio190656.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * <p>
	 * Broadcast to signal that a playlist was saved successfully.<br>
	 * </p>
	 * <p>
	 * Extras:<br>
	 * 1. {@link #EXTRA_FILENAME}
	 * </p>
	 */
	public static final String BROADCAST_PLAYLIST_SAVED =
		"com.sollefen.dosendev.Audio190656.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * <p>
	 * Broadcast signalling an error in PlaylistManager while loading, saving or expanding.
	 * </p>
	 * <p>
	 * Extras:<br>
	 * 1. {@link #EXTRA_STATUS}<br>
	 * 2. {@link #EXTRA_FILENAME} (optional)<br>
	 * 3. {@link #EXTRA_PLAYLIST_ID} (optional)
	 * </p>
	 */	
	public static final String BROADCAST_ERROR =
		"com.sollefen.dosendev.Audio190656.PlaylistManager.broadcast.ERROR";
	
	
	/**
	 * <p>
	 * Extra for filename to use when loading or saving a playlist.
	 * </p> 
	 */
	public static final String EXTRA_FILENAME =
		"com.sollefen.dosendev.PlaylistManager.extra.FILENAME";
	
	/**
	 * <p>
	 * Extra for a PlaylistStatus value.
	 * </p> 
	 */
	public static final String EXTRA_STATUS =
		"com.sollefen.dosendev.PlaylistManager.extra.STATUS";
	
	/**
	 * <p>
	 * Extra for an id of a playlist.
	 * </p> 
	 */
	public static final String EXTRA_PLAYLIST_ID =
		"com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID";
	
	/** Extra for id of string array resource for expanded files. */
	public static final String EXTRA_FILES_RES_ID =
		"com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID";
	
	/** Extra for id of string array resource for expanded titles. */
	public static final String EXTRA_TITLES_RES_ID =
		"com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID";

	/** Extra for id of string array resource for expanded descriptions. */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/** Extra for id of string array resource for expanded track types. */
	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/** 
	 * PlaylistManager.ACTION_LOAD extra: max age for a playlist in milliseconds.<br>
	 * Milliseconds before a playlist is considered to have expired and no longer valid.
	 * A value of 0 or less indicates any age is acceptable.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/** PlaylistManager.ACTION_EXPAND extra: should playlist be saved after expanding? */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	
	/**
	 * Static so it outlives each service instance; ACTION_EXPAND and ACTION_SAVE work on whatever
	 * the last successful load or expand stored here.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist() { return currentPlaylist; }	
	static void setCurrentPlaylist(Playlist value) { currentPlaylist = value; }


	/**
	 * Status is kept both in this field and in shared preferences (see setStatus), so the static
	 * readers can query it without a service instance.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Volatile because onStartCommand runs on the main thread and touches these while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	/**
	 * Set only by ACTION_CANCEL and not reset in this class, so it stays true for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled = false;
	
	public Audio190656_PlaylistManager() {
	    super("Audio190656_PlaylistManager");
	}

	/**
	 * Returns a playlist only when the loader finished without cancel or failure and its age is
	 * acceptable. Otherwise it returns null and leaves status at STALE, NOT_FOUND or
	 * ERROR_LOADING, which the caller turns into CANCELLED_LOADING when cancelled.
	 */
	private Playlist loadPlaylist(final String playlistFile, long playlistMaxAge) {
		Playlist playlist = null;
		long t;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from the request start,
				// not from the end of a slow load.
				t = System.currentTimeMillis();
				loader.load(this, playlistFile);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long playlistAge = t - loader.timestamp;
					// A max age of 0 or less accepts any age, and a negative age counts as stale.
					// Example: a timestamp 1,000 ms before t with a max age of 86,400,000 gives
					// age 1,000, which is FRESH.
					if (playlistMaxAge <= 0 || (playlistAge >= 0 && playlistAge <= playlistMaxAge)) {
		        		playlist = loader.getPlaylist(this);
		        		setStatus(PlaylistStatus.FRESH);
		        	}
		        	else {
						setStatus(PlaylistStatus.STALE);
		        	}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus and returns UNKNOWN when none was stored. No service
	 * instance is needed.
	 */
	static PlaylistStatus readStatus(ContextWrapper outer) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs_PlaylistManager =
			outer.getSharedPreferences("com.sollefen.dosendev.Audio190656.PlaylistManager",
					Context.MODE_PRIVATE);
		if (prefs_PlaylistManager != null) {
			if (prefs_PlaylistManager.contains("STATUS")) {
				String temp = prefs_PlaylistManager.getString("STATUS",
						PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(temp);
			}
		}
		return result;
	}
	
	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
	 * Otherwise the playlist is written through a new loader and BROADCAST_PLAYLIST_SAVED is sent.
	 */
	private void savePlaylist(Playlist playlist, final String playlistFile) {
		if (playlist == null || playlistFile == null || "".equals(playlistFile)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFile, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, playlistFile);
					setStatus(PlaylistStatus.SAVED);
			
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, playlistFile);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFile, null);
				}
			}
		}
	}

	/**
	 * commit() writes synchronously, so the new status is stored before any broadcast that
	 * follows, and a receiver calling readStatus sees it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.sollefen.dosendev.Audio190656.PlaylistManager",
				Context.MODE_PRIVATE);				
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS carries the status at send time, so callers set the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * These read the persisted status, so they reflect the last value written by any instance of
	 * this service.
	 */
	static boolean isExpanding(ContextWrapper outer) {
		return (readStatus(outer) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper outer) {
		PlaylistStatus playlistStatus = readStatus(outer);
		return (playlistStatus == PlaylistStatus.LOADING ||
			playlistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper outer) {
		PlaylistStatus playlistStatus = readStatus(outer);
		return (playlistStatus == PlaylistStatus.SAVING ||
			playlistStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	}    
    
    @Override
    public void onDestroy() {
		// Cancel any in-progress load, unless a save is in progress
		// (stopping the loader during a save would truncate the file),
		// and cancel any in-progress expand operation.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					loader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
    	super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
        		// LOADING is stored before the filename check so that isLoadingOrExpanding reports
        		// true for the whole request.
        		setStatus(PlaylistStatus.LOADING);
            	final String playlistFile = intent.getStringExtra(
            		EXTRA_FILENAME);
        		// When the extra is absent the default max age is 86,400,000 ms, which is 24
        		// hours.
        		final long playlistMaxAge = intent.getLongExtra(
        			EXTRA_MAX_AGE_MILLISECS,
        			86400000L);
            	if (playlistFile == null || "".equals(playlistFile)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(playlistFile, null);
            	}
            	else {
            		Playlist playlist = loadPlaylist(playlistFile, playlistMaxAge);
            		// Cancellation is checked before the result, so a cancel wins even if a
            		// playlist was loaded, and the current playlist stays unchanged.
            		if (cancelled ||
        				(loader != null && loader.isCancelled()) ||
        				(expander != null && expander.isCancelled())) {
            			setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(playlistFile, null);
            		}
            		else if (playlist != null) {
            			if (playlist != null) {
            				Intent broadcast = new Intent();
            				broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            				// Set before the broadcast so receivers calling getCurrentPlaylist see
            				// the new playlist.
            				currentPlaylist = playlist;
            				broadcast.putExtra(EXTRA_FILENAME, playlistFile);
            				sendBroadcast(broadcast);
            			}
            		}
            		else {
            			Intent broadcast = new Intent();
        				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        				// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
        				broadcast.putExtra(EXTRA_STATUS, status.name());
        				broadcast.putExtra(EXTRA_FILENAME, playlistFile);
        				sendBroadcast(broadcast);
            		}
            	}
            }
            else if (ACTION_EXPAND.equals(action)) {
        		setStatus(PlaylistStatus.EXPANDING);
            	// Expands whatever currentPlaylist holds. With none, status becomes
            	// ERROR_EXPANDING and the error broadcast carries no ids.
            	Playlist playlist = currentPlaylist, newPlaylist = null;
        		if (playlist != null) {
            		final String playlistId = playlist.id;            		
                	int res_FILES_Id = intent.getIntExtra(
                		EXTRA_FILES_RES_ID, 0);
                	int res_TITLES_Id = intent.getIntExtra(
                		EXTRA_TITLES_RES_ID, 0);
                	int res_DESCRIPTIONS_Id = intent.getIntExtra(
                		EXTRA_DESCRIPTIONS_RES_ID, 0);
                	int res_TRACK_TYPES_Id = intent.getIntExtra(
                		EXTRA_TRACK_TYPES_RES_ID, 0);
                	String filename = intent.getStringExtra(
                			EXTRA_FILENAME);
            		// Saving needs the extra set and a filename that is not empty. A null filename
            		// passes this test and is then rejected in savePlaylist with ERROR_SAVING.
            		boolean savePlaylist =
            			(!"".equals(filename) && intent.getBooleanExtra(
            					EXTRA_SAVE_AFTER_EXPANDING, false));

            		if (cancelled) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlist.id);
            			return;
            		}
            		else if (playlist != null) {
                		final Resources res = getResources();
                		if (res != null) {
        	            	expander = new Playlist.PlaylistExpander(
        	            			playlist.id, playlist.title);
        					if (expander != null) {
        						String[] files = res.getStringArray(res_FILES_Id);
            	            	String[] titles = res.getStringArray(res_TITLES_Id);
            	            	String[] descriptions = res.getStringArray(res_DESCRIPTIONS_Id);
            	            	String[] trackTypes = res.getStringArray(res_TRACK_TYPES_Id);
            	            	// These fields are copied from the old playlist onto the expander
            	            	// before expanding.
            	            	expander.description = playlist.description;
            	            	expander.artworkUrl = playlist.artworkUrl;
            	            	expander.author = playlist.author;
            	            	expander.link = playlist.link;
            	            	
            	            	newPlaylist =
        	            			expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
        					}
                		}
            		}
        			// Checked before the result, so a cancelled expand neither replaces
        			// currentPlaylist nor saves.
        			if (expander != null && expander.isCancelled()) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlistId);
            		}
        			else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
    	            		// Let clients know playlist has been expanded.
            				Intent broadcast = new Intent();
            				broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            				// Replaced before the broadcast so receivers see the expanded
            				// playlist. Saving happens only after this broadcast.
            				currentPlaylist = newPlaylist;
            				broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
            				sendBroadcast(broadcast);
            			}
						// savePlaylist moves the status on to SAVED or ERROR_SAVING, so after a
						// saved expand the final status is not EXPANDED.
						if (savePlaylist) {
            				savePlaylist(newPlaylist, filename);
	            		}
            		}
            		else {
            			setStatus(PlaylistStatus.ERROR_EXPANDING);
            			broadcastError(null, playlistId);
            		}
        		}
        		else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
            }
            else if (ACTION_SAVE.equals(action)) {
        		// SAVING is stored before savePlaylist checks its arguments, and invalid input
        		// turns it into ERROR_SAVING there.
        		setStatus(PlaylistStatus.SAVING);
        		savePlaylist(currentPlaylist, intent.getStringExtra(
            		EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand.
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Handle cancellation here so it takes effect while onHandleIntent
    	// is still busy with an earlier request.
    	if (intent != null) {
    		final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	// The flag covers a load or expand whose loader or expander is not yet assigned.
            	// The direct changes below stop ones already running.
            	cancelled = true;
            	// As in onDestroy, a running save is left to finish.
            	if (status != PlaylistStatus.SAVING && loader != null) {
            		loader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
            	// Stopping ends the worker looper, so requests still queued behind the current one
            	// are dropped. onDestroy then repeats the cancellation.
            	stopSelf();
            }
    	}
    	// The super call queues the intent for onHandleIntent, where ACTION_CANCEL does nothing.
    	return super.onStartCommand(intent, flags, startId);
    }


}
