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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio190659_PlaylistManager extends IntentService {
    // --- Overview ---
    //
    // This Service loads a playlist from a file, stores it in {@link #currentPlaylist}, expands it with the tracks
    // described by string array resources and saves it back to a file. Results are reported by broadcasting an {@link Intent}.
    //
    // The Service only handles one action at a time; other requests will be put on a queue and fulfilled in the order
    // they were received. However, a request to cancel not only sets {@link #cancelled} to true but also cancels the
    // {@link Playlist.PlaylistLoader} and the {@link Playlist.PlaylistExpander}, and stops the Service.

    // --- Intent Actions and EXTRAs ---
    //
    // Actions that can be handled by the service are defined in the {@code ACTION_*} constants:
    // - {@link ACTION_LOAD}
    // - {@link ACTION_EXPAND}
    // - {@link ACTION_SAVE}
    // - {@link ACTION_CANCEL}
    //
    // EXTRAs that can be included with these actions are defined in the {@code EXTRA_*} constants:
    //
    // EXTRA available for {@link ACTION_LOAD}:
    // - {@link EXTRA_FILENAME} (name of file to load)
    // - {@link EXTRA_MAX_AGE_MILLISECS} (how old is too old for the playlist to be loaded as-is)
    //
    // EXTRAs available for {@link ACTION_EXPAND}:
    // - {@link EXTRA_FILES_RES_ID} (resource ID for a string array containing the filenames)
    // - {@link EXTRA_TITLES_RES_ID} (resource ID for a string array containing the track titles)
    // - {@link EXTRA_DESCRIPTIONS_RES_ID} (resource ID for a string array containing the track descriptions)
    // - {@link EXTRA_TRACK_TYPES_RES_ID} (resource ID for a string array containing strings describing the different types of tracks)
    // - {@link EXTRA_FILENAME} (name of file to save after expanding)
    // - {@link EXTRA_SAVE_AFTER_EXPANDING} (whether playlist should be saved after expanding)
    //
    // EXTRAs available for {@link ACTION_SAVE}:
    // - {@link EXTRA_FILENAME} (name of file to save)
    //
    // Broadcast Intent Actions and Extras
    //
    // Broadcast Intent Action constants connote important status changes:
    //
    // Broadcasts having to do with loading a playlist:
    // - {@link Audio190659_PlaylistManager#BROADCAST_PLAYLIST_LOADED}
    // - {@link Audio190659_PlaylistManager#BROADCAST_PLAYLIST_NOT_LOADED}
    //
    // Broadcasts having to do with expanding a playlist:
    // - {@link Audio190659_PlaylistManager#BROADCAST_PLAYLIST_EXPANDED}
    //
    // Broadcasts having to do with saving a playlist:
    // - {@link Audio190659_PlaylistManager#BROADCAST_PLAYLIST_SAVED}
    //
    // Broadcasts having to do with actions that ended in an error:
    // - {@link Audio190659_PlaylistManager#BROADCAST_ERROR}

    //region ===== Intent Actions and Extras =====

    /**
     * The Intent action to load a playlist from a file.
     */
    public static final String ACTION_LOAD = "com.sollefen.dosendev.Audio190659.PlaylistManager.action.LOAD";

    /**
     * Name of the file to be loaded by the {@link ACTION_LOAD} Intent.
     */
    public static final String EXTRA_FILENAME = "com.sollefen.dosendev.PlaylistManager.extra.FILENAME";

    /**
     * Optional extra to specify how old the loaded playlist can be (in milliseconds) before it will be declared "stale."
     * Defaults to 86400000ms (24 hours).
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * The Intent action to expand a playlist (which must have previously been loaded).
     */
    public static final String ACTION_EXPAND = "com.sollefen.dosendev.Audio190659.PlaylistManager.action.EXPAND";

    /**
     * Resource ID referencing a string array holding filenames to include in the playlist that will be
     * the subject of the {@link ACTION_EXPAND} Intent.
     */
    public static final String EXTRA_FILES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Resource ID referencing a string array holding human-readable track titles to include in the playlist that will be
     * the subject of the {@link ACTION_EXPAND} Intent.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Resource ID referencing a string array holding human-readable descriptions of tracks to include in the playlist that will be
     * the subject of the {@link ACTION_EXPAND} Intent.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Resource ID referencing a string array holding human-readable descriptions of types of tracks to include in the playlist that will be
     * the subject of the {@link ACTION_EXPAND} Intent.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Whether the playlist that will be the subject of the {@link ACTION_EXPAND} Intent should be saved after the expander
     * finishes -- if so, {@link ACTION_EXPAND} should also include an {@link EXTRA_FILENAME} EXTRA
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The Intent action to save a playlist to a file.
     */
    public static final String ACTION_SAVE = "com.sollefen.dosendev.Audio190659.PlaylistManager.action.SAVE";

    /**
     * The Intent action to cancel a long-running loading or expanding.
     */
    public static final String ACTION_CANCEL = "com.sollefen.dosendev.Audio190659.PlaylistManager.action.CANCEL";

    //endregion

    //region ===== Broadcast Intent Actions and Extras =====

    /**
     * Used when broadcasting that a playlist has been loaded
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.sollefen.dosendev.Audio190659.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Used when broadcasting that a playlist has not been loaded (e.g., because the file was not found, could not be
     * read or the playlist is stale)
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sollefen.dosendev.Audio190659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Used when broadcasting that a playlist {@link Playlist.PlaylistExpander} has finished adding the requested tracks.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.sollefen.dosendev.Audio190659.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Used when broadcasting that a playlist has been saved.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = "com.sollefen.dosendev.Audio190659.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /*
     * Used when broadcasting that some error has occurred.
     */
    public static final String BROADCAST_ERROR = "com.sollefen.dosendev.Audio190659.PlaylistManager.broadcast.ERROR";

    //endregion

    /**
     * The {@link Playlist} object that was last loaded or expanded.
     */
    private static Playlist currentPlaylist;

    /**
     * Static so the playlist outlives each service instance and can be read by other components in
     * the same process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the playlist that the next ACTION_EXPAND will expand and the next ACTION_SAVE will
     * save.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Whether a cancellation has been requested via {@link ACTION_CANCEL}
     */
    private volatile boolean cancelled;

    /**
     * A {@link Playlist.PlaylistLoader} instance to handle playlist load/save activities.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * A {@link Playlist.PlaylistExpander} instance to handle playlist expanding activities.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Reads the status that setStatus persisted, so callers can query it without a running service
     * instance. Returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus loadStatus(ContextWrapper c) {
        SharedPreferences p = c.getSharedPreferences("com.sollefen.dosendev.Audio190659.PlaylistManager", Context.MODE_PRIVATE);
        return(p == null || !p.contains("STATUS") ?
                PlaylistStatus.UNKNOWN :
                PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name())));
    }

    /**
     * The status of the current playlist, also stored in {@link SharedPreferences}
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * @return whether the playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper c) {
        // Reads the persisted status, so the answer reflects the last setStatus call even after
        // the service has stopped.
        return(loadStatus(c) == PlaylistStatus.EXPANDING);
    }
    /**
     * @return whether the playlist is being loaded or expanded
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        // Based on the persisted status, like isExpanding.
        PlaylistStatus s = loadStatus(c);
        return(s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }
    /**
     * @return whether the playlist is being saved or expanded
     */
    static boolean isSavingOrExpanding(ContextWrapper c) {
        // Based on the persisted status, like isExpanding.
        PlaylistStatus s = loadStatus(c);
        return(s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     */
    public Audio190659_PlaylistManager() {
        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super("Audio190659_PlaylistManager");
    }

    /**
     * Returns the playlist only when it is fresh. Otherwise it returns null and leaves STALE,
     * NOT_FOUND or ERROR_LOADING in the status; ERROR_LOADING also when the loader was cancelled
     * or failed, and the caller reports a cancel as CANCELLED_LOADING. A maxAgeMillisecs of zero or less turns off the age check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;
        long now;

        // Stored in the field before loading so onStartCommand and onDestroy can cancel this load
        // from the main thread.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so the time spent reading does not count
                // toward the playlist's age.
                now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: a timestamp of 1,000 read at 86,402,000 gives an age of 86,401,000.
                    // That exceeds the 86,400,000 default, so the playlist is stale.
                    long playlistAge = now - loader.timestamp;
                    // a playlist dated in the future or older than the allowed age is stale
                    if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        loadedPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfEx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Saves the parameter playlist to a file so that it can later be restored.
     *
     * @param p         - Playlist to save
     * @param filename  - name of the file to save to
     */
    private void savePlaylist(Playlist p, String filename) {
        Intent playlistSavedIntent;

        // save if valid srcPlaylist has been supplied
        if (p == null || filename == null || "".equals(filename)) {
            // A null playlist or a null or empty filename ends as ERROR_SAVING. The error
            // broadcast carries the filename only when it is non-null.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier loader in the field. While the status is SAVING, onDestroy
            // leaves this loader running.
            loader = new Playlist.PlaylistLoader(p);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                // SAVED is persisted before the broadcast, so a receiver that queries the status
                // sees the final state.
                setStatus(PlaylistStatus.SAVED);

                playlistSavedIntent = new Intent();
                playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(playlistSavedIntent);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Sets the Status and stores it in {@link SharedPreferences}
     */
    private void setStatus(PlaylistStatus s) {
        SharedPreferences p;
        SharedPreferences.Editor pEdit;

        // The field is set first because broadcastError reads it. The stored copy serves the
        // static status queries.
        status = s;
        p = getSharedPreferences("com.sollefen.dosendev.Audio190659.PlaylistManager", Context.MODE_PRIVATE);
        if (p != null) {
            pEdit = p.edit();
            if (pEdit != null) {
                pEdit.putString("STATUS", s.name());
                // commit() writes synchronously, so loadStatus sees the new status as soon as
                // setStatus returns.
                pEdit.commit();
            }
        }
    }

    /**
     * Convenience method to simplify sending the {@link BROADCAST_ERROR} broadcast
     *
     * @param filename - the file that the {@link Playlist.PlaylistLoader} was attempting to load/save (if any)
     * @param playlistId - the ID of the playlist that the {@link Playlist.PlaylistExpander} was attempting to expand (if any)
     */
    private void broadcastError(String filename, String playlistId) {
        // The STATUS extra takes the current status, so setStatus must be called before this
        // method. The filename and playlist ID extras are added only when non-null.
        Intent errorIntent = new Intent();

        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // a running save is not interrupted
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            // Flags the loader as cancelled if the service is destroyed while it is reading, or
            // while it is writing outside a save.
            loader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }
        // A running or waiting expander is cancelled as well; the ACTION_EXPAND handler then
        // reports CANCELLED_EXPANDING.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent i) {
        if (i != null) {
            final String action = i.getAction();

            if (ACTION_LOAD.equals(action)) {
                String filename;
                long maxAgeMillisecs;
                Playlist loadedPlaylist;
                Intent playlistLoadedIntent;

                // LOADING is persisted before the filename is checked, so isLoadingOrExpanding is
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                filename = i.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86,400,000 ms (24 hours). Zero or a negative value loads the
                // playlist regardless of its age.
                maxAgeMillisecs = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the result. A cancelled load is reported as
                    // CANCELLED_LOADING even if a playlist came back, and currentPlaylist keeps
                    // its old value.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only by a successful, uncancelled load.
                            currentPlaylist = loadedPlaylist;
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    }
                    else {
                        // Covers STALE, NOT_FOUND and ERROR_LOADING, which a failed loader also
                        // sets. The STATUS extra tells receivers which case applies.
                        playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(Audio190659_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistLoadedIntent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.STATUS", status.name());
                        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(playlistLoadedIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                boolean saveAfterExpanding;
                int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                Resources r;
                Playlist emptyPlaylist, expandedPlaylist;
                String emptyPlaylistId, filename;
                Intent playlistExpandedIntent;

                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on currentPlaylist, which a previous load or setCurrentPlaylist
                // must have set. Without it the request ends as ERROR_EXPANDING with no playlist
                // ID.
                emptyPlaylist = currentPlaylist;
                if (emptyPlaylist != null) {
                    emptyPlaylistId = emptyPlaylist.id;

                    // All four extras must name string array resources; each one defaults to 0
                    // when missing.
                    filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = i.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename other than "". A null filename still
                    // passes this test, and savePlaylist then ends with ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(filename) && i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel received before this request started ends it here, before any
                    // expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, emptyPlaylist.id);
                        expandedPlaylist = null;
                        return;
                    }
                    else if (emptyPlaylist != null && (r = getResources()) != null) {
                        // Stored in the field so a cancel or onDestroy can reach the expander
                        // while expand runs.
                        expander = new Playlist.PlaylistExpander(emptyPlaylist.id, emptyPlaylist.title);
                        if (expander != null) {
                            String[] filesArray = r.getStringArray(filesResId);
                            String[] titlesArray = r.getStringArray(titlesResId);
                            String[] descriptionsArray = r.getStringArray(descriptionsResId);
                            String[] trackTypesArray = r.getStringArray(trackTypesResId);

                            // share the srcPlaylist details with the expander
                            expander.description = emptyPlaylist.description;
                            expander.artworkUrl = emptyPlaylist.artworkUrl;
                            expander.author = emptyPlaylist.author;
                            expander.link = emptyPlaylist.link;

                            // run the expander
                            expandedPlaylist = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).getPlaylist();
                        }
                        else {
                            expandedPlaylist = null;
                        }
                    }
                    else {
                        expandedPlaylist = null;
                    }

                    // The expander's cancelled flag takes priority over its result, so a cancelled
                    // expansion never replaces currentPlaylist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, emptyPlaylistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one, so a later
                            // ACTION_SAVE saves the expanded version.
                            currentPlaylist = expandedPlaylist;
                            playlistExpandedIntent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            sendBroadcast(playlistExpandedIntent);
                        }

                        // The save runs after the EXPANDED broadcast, so receivers get EXPANDED
                        // first and then SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, emptyPlaylistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // The filename may be null or empty, in which case savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, i.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * @param i - intent describing the operation to be performed; {@link ACTION_CANCEL} cancels loading and expanding and stops the service
     * @return the result of the superclass implementation
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // Runs on the main thread before the intent is queued. This lets a cancel act at once
        // instead of waiting behind the request it is meant to stop. The cancel intent still
        // reaches onHandleIntent, which ignores it.
        if (i != null && ACTION_CANCEL.equals(i.getAction())) {
            // Set first so that an ACTION_EXPAND starting afterwards on the worker thread sees it
            // and stops early.
            cancelled = true;
            // As in onDestroy, a running save is left to finish.
            if (status != PlaylistStatus.SAVING && loader != null) {
                loader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which again cancels any loader or expander
            // that is still active.
            stopSelf();
        }
        return super.onStartCommand(i, flags, startId);
    }
}
