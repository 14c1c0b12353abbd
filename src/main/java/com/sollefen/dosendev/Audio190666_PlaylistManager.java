/*
 * Runs playlist work (load, expand, save) one intent at a time on the IntentService worker thread
 * and announces each outcome with a broadcast carrying the DEFAULT category. The static
 * currentPlaylist links the actions: LOAD sets it, EXPAND reads and replaces it, and SAVE writes
 * it out, so EXPAND and SAVE depend on an earlier LOAD or setCurrentPlaylist. Every status change
 * goes through setStatus, which writes it to shared preferences, where readStoredStatus and the
 * isXxx helpers read it, even after a restart. CANCEL is acted on in onStartCommand on the main
 * thread, and it reaches the running loader or expander through volatile fields.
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

/**
 * Loads, expands and saves the playlist in the background, broadcasting the
 * result of each action and keeping the last status in shared preferences.
 * 
 * n.b.
 * ContextWrapper is a parent class of Activity and Service, so we can accept
 * either one of them.
 */
public class Audio190666_PlaylistManager extends IntentService {
    /**
     * The Playlist in memory in the app (whether loaded or expanded).
     */
    private static Playlist currentPlaylist;
    /**
     * Static, so one playlist is shared by every instance and every caller in the process; the
     * worker thread writes it in onHandleIntent without locking.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Constants for the intent actions and extras for easy reference.
     */
    static final String ACTION_LOAD = 
                    "com.sollefen.dosendev.Audio190666.PlaylistManager.action.LOAD";
    /**
     * Names the file for LOAD and SAVE, and for EXPAND when saving afterwards; it is echoed in
     * loaded, not-loaded, saved and error broadcasts.
     */
    public static final String extra_filename =
                    "com.sollefen.dosendev.PlaylistManager.extra.FILENAME";
    /**
     * Long value; when the extra is absent, LOAD uses 86400000 ms (24 hours), and zero or a
     * negative value accepts a file of any age.
     */
    public static final String extra_max_age_millisecs =
                    "com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Boolean read only by EXPAND, and ignored there when the filename extra is an empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING =
                    "com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String broadcast_playlist_loaded = 
                    "com.sollefen.dosendev.Audio190666.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String broadcast_playlist_not_loaded =
                    "com.sollefen.dosendev.Audio190666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Holds PlaylistStatus.name() of the status current when the broadcast was built.
     */
    static final String extra_status =
                    "com.sollefen.dosendev.PlaylistManager.extra.STATUS";
    
    static final String ACTION_EXPAND =
                    "com.sollefen.dosendev.Audio190666.PlaylistManager.action.EXPAND";
    /**
     * EXPAND reads these four resource ids with a default of 0, so callers must supply every one
     * for getStringArray to find an array.
     */
    static final String extra_files_res_id = 
                    "com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID";
    static final String extra_descriptions_res_id =
                    "com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String extra_titles_res_id =
                    "com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID";
    static final String extra_track_types_res_id =
                    "com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Set in the expanded broadcast and, when known, in error broadcasts from EXPAND.
     */
    static final String extra_playlist_id =
                    "com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID";
    static final String broadcast_playlist_expanded = 
                    "com.sollefen.dosendev.Audio190666.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    
    static final String ACTION_SAVE =
                    "com.sollefen.dosendev.Audio190666.PlaylistManager.action.SAVE";
    static final String broadcast_playlist_saved =
                    "com.sollefen.dosendev.Audio190666.PlaylistManager.broadcast.PLAYLIST_SAVED";
    
    /**
     * Handled in onStartCommand; once queued it reaches onHandleIntent, where it does nothing.
     */
    static final String ACTION_CANCEL =
                    "com.sollefen.dosendev.Audio190666.PlaylistManager.action.CANCEL";
    
    static final String broadcast_error = 
                    "com.sollefen.dosendev.Audio190666.PlaylistManager.broadcast.ERROR";
    
    /**
     * Returns the status stored in shared preferences, so that it survives
     * the application being shut down and restarted.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper ctx) {
        // UNKNOWN is returned when no status has ever been written; the preferences name and
        // "STATUS" key must match those used in setStatus.
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(
                "com.sollefen.dosendev.Audio190666.PlaylistManager", 
                Context.MODE_PRIVATE);
        if ((null != prefs) && (prefs.contains("STATUS"))) {
            // valueOf accepts only exact constant names, which holds here because setStatus is the
            // only writer and it stores status.name().
            ret =  PlaylistStatus.valueOf(
                    prefs.getString("STATUS", 
                            PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }
    
    /** isExpanding
     * Test whether we're currently in the process of expanding the playlist. 
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // Reads the persisted value, not the in-memory field, so any component can call it without
        // a reference to the running service.
        return (readStoredStatus(ctx) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * True while a LOAD or EXPAND is in progress according to the last stored status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStoredStatus(ctx);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * Same persisted-status test for SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStoredStatus(ctx);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * These fields are written on the worker thread and read on the main thread by onStartCommand
     * and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistStorage;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus playlistManagerStatus;
    /**
     * Only ever set to true, so once an instance is cancelled every later LOAD or EXPAND it
     * handles reports a cancelled status; a fresh instance starts false.
     */
    private volatile boolean cancelled = false;
    
    public Audio190666_PlaylistManager() {
        // The string names the worker thread; the UNKNOWN status is kept in memory only and not
        // written to preferences.
        super("Audio190666_PlaylistManager");
        this.playlistManagerStatus = PlaylistStatus.UNKNOWN;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is left to finish, while a load in progress is cancelled through its
        // loadMode.
        if ((playlistManagerStatus != PlaylistStatus.SAVING) &&
                (playlistStorage != null) && 
                (playlistStorage.isLoading() || playlistStorage.isSaving())) {
            playlistStorage.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }
        // The expander is cancelled both when it is running and when it is still pending.
        if ((expander != null) &&
                (expander.isRunning() ||
                        expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL reaches
        // work that the worker thread is already doing rather than waiting behind it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            // As in onDestroy, a running save is left to finish.
            if ((playlistManagerStatus != PlaylistStatus.SAVING) &&
                    (playlistStorage != null)) {
                playlistStorage.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            this.stopSelf();
        }
        // The intent, including CANCEL, is still handed to the superclass to queue.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so that isLoadingOrExpanding reports true during the
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(extra_filename);
                final long maxAge = intent.getLongExtra(
                        extra_max_age_millisecs, 
                        86400000L);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel from any source wins over the result: even a loaded playlist is
                    // discarded and CANCELLED_LOADING is reported; the expander test covers one
                    // left from an earlier EXPAND in this instance.
                    if (cancelled || 
                            ((playlistStorage != null) && 
                            playlistStorage.isCancelled()) ||
                            ((expander != null) && 
                            expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent runapp = new Intent();
                            runapp.setAction(
                                    broadcast_playlist_loaded);
                            runapp.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            runapp.putExtra(extra_filename, 
                                    filename);
                            sendBroadcast(runapp);
                        }
                    } else {
                        // Reached for STALE, NOT_FOUND or ERROR_LOADING; the status extra tells
                        // receivers which one.
                        final Intent runapp = new Intent();
                        runapp.setAction(
                                broadcast_playlist_not_loaded);
                        runapp.addCategory(
                                Intent.CATEGORY_DEFAULT);
                        runapp.putExtra(extra_status, 
                                playlistManagerStatus.name());
                        runapp.putExtra(
                                extra_filename, filename);
                        sendBroadcast(runapp);

                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever playlist is current, so it fails with ERROR_EXPANDING
                // and no extras when nothing has been loaded or set.
                final Playlist unexpandedPlaylist = getCurrentPlaylist();
                if (unexpandedPlaylist != null) {
                    final String playlistId = unexpandedPlaylist.id;
                    final int filesResId = intent.getIntExtra(
                            extra_files_res_id, 0);
                    final int titlesResId = intent.getIntExtra(
                            extra_titles_res_id, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            extra_descriptions_res_id, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            extra_track_types_res_id, 0);
                    final String filename = intent.getStringExtra(
                            extra_filename);
                    // True only when the flag is set and the filename is not the empty string; a
                    // null filename still passes here, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = 
                            (!(("").equals(filename)) &&
                             intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before this intent ran stops the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, 
                                unexpandedPlaylist.id);
                        return;
                    } else {
                        if (unexpandedPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander = new Playlist.PlaylistExpander(
                                        unexpandedPlaylist.id,
                                        unexpandedPlaylist.title);
                                if (expander != null) {
                                    String[] files = 
                                            res.getStringArray(filesResId);
                                    String[] titles = 
                                            res.getStringArray(
                                                    titlesResId);
                                    String[] descriptions = 
                                            res.getStringArray(
                                                    descriptionsResId);
                                    String[] trackTypes = 
                                            res.getStringArray(
                                                    trackTypesResId);

                                    // Reading the volatile field once gives a stable reference for
                                    // the rest of the block.
                                    final Playlist.PlaylistExpander expanderAtRest = 
                                            expander;
                                    // The four header fields are copied so the expanded playlist
                                    // keeps the metadata of the one it replaces.
                                    expanderAtRest.description =
                                            unexpandedPlaylist.description;
                                    expanderAtRest.artworkUrl =
                                            unexpandedPlaylist.artworkUrl;
                                    expanderAtRest.author =
                                            unexpandedPlaylist.author;
                                    expanderAtRest.link =
                                            unexpandedPlaylist.link;
                                                    
                                    // expand returns the expander itself, and getPlaylist then
                                    // yields the expanded result, which may be null.
                                    expandedPlaylist = expanderAtRest
                                            .expand(files, titles, descriptions, 
                                                    trackTypes)
                                            .getPlaylist();
                                }
                            }
                        }
                    }
                    // Cancellation during expand takes priority over any playlist it produced.
                    if ((expander != null) &&
                            expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent runapp = new Intent();
                            runapp.setAction(
                                    broadcast_playlist_expanded);
                            runapp.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before receivers hear
                            // of it, so a receiver that calls getCurrentPlaylist sees the new one.
                            setCurrentPlaylist(expandedPlaylist);
                            runapp.putExtra(extra_playlist_id, 
                                    expandedPlaylist.id);
                            sendBroadcast(runapp);
                        }
                        // Saving afterwards moves the status on from EXPANDED to SAVING and then
                        // SAVED or ERROR_SAVING, with its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(
                                null, 
                                playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current playlist; a null playlist or a null or empty filename gives
                // ERROR_SAVING and an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(extra_filename);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled by onStartCommand
            }
        }
        
    }

    private Playlist loadPlaylist(
            String filename, 
            long maxAgeInMilliseconds) {
        Playlist p = null;
        // A new loader per call, stored in the field, so that onStartCommand and onDestroy cancel
        // the read that is actually running.
        playlistStorage = new Playlist.PlaylistLoader();
        if (playlistStorage != null) {
            try {
                // Taken before the file is read, so the age is measured from when loading began.
                final long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    // The age is measured against the loader's timestamp, which load sets.
                    // Example: maxAge 86400000 and a timestamp 3 hours before now gives age
                    // 10800000, which is FRESH; 25 hours gives 90000000, which is STALE and
                    // returns null. A timestamp later than now gives a negative age, which is
                    // STALE unless maxAge is non-positive.
                    final long age = now - 
                            playlistStorage.timestamp;
                    // a non-positive max age accepts a playlist of any age
                    if ((maxAgeInMilliseconds <= 0) ||
                            ((age >= 0) && (age <= maxAgeInMilliseconds))) {
                        // The playlist is built only for a fresh file; every other outcome returns
                        // null and leaves its reason in the status.
                        p = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // no file yet? just skip it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Other read errors are logged and reported as ERROR_LOADING, and null is
                // returned.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The loader wraps the playlist to write it. Storing it in the field lets onDestroy
            // see it, but the SAVING status keeps both cancel paths from touching it.
            playlistStorage = new Playlist.PlaylistLoader(playlist);
            if (playlistStorage != null) {
                try {
                    playlistStorage.save(this, filename);
                    // SAVED is stored before the broadcast, so a receiver that checks the stored
                    // status sees the finished state.
                    setStatus(PlaylistStatus.SAVED);
                    final Intent runapp = new Intent();
                    runapp.setAction(
                            broadcast_playlist_saved);
                    runapp.addCategory(
                            Intent.CATEGORY_DEFAULT);
                    runapp.putExtra(extra_filename, 
                            filename);
                    sendBroadcast(runapp);

                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    private void setStatus(final PlaylistStatus status) {
        // The in-memory field is set first because broadcastError and the not-loaded broadcast
        // read it right after.
        this.playlistManagerStatus = status;
        final SharedPreferences prefs = this.getSharedPreferences(
                "com.sollefen.dosendev.Audio190666.PlaylistManager", 
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                // commit writes synchronously, which keeps the stored status in step with the
                // broadcasts that follow on this worker thread.
                prefsEditor.commit();
            }
        }
    }

    private void broadcastError(
            final String filename, 
            final String playlistId) {
        // setStatus must be called before this, because the status extra is taken from the
        // in-memory field; filename and playlist id are added only when non-null.
        final Intent runapp2 = new Intent();
        runapp2.setAction(
                broadcast_error);
        runapp2.addCategory(
                Intent.CATEGORY_DEFAULT);
        runapp2.putExtra(extra_status, 
                playlistManagerStatus.name());
        if (filename != null) {
            runapp2.putExtra(
                    extra_filename, filename);
        }

        if (playlistId != null) {
            runapp2.putExtra(
                    extra_playlist_id, 
                    playlistId);
        }
        sendBroadcast(runapp2);
    }

}
