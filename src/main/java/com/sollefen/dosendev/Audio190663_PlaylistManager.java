/*
 * Runs playlist jobs one intent at a time on the worker thread of an IntentService: LOAD reads a
 * playlist file and checks its age, EXPAND builds a new playlist from four string-array resources
 * on top of the current one and may save it, and SAVE writes the current playlist to a file. The
 * static currentPlaylist links these jobs, so EXPAND and SAVE act on whatever LOAD, EXPAND or
 * setCurrentPlaylist last stored. Each step records a PlaylistStatus in a field and in shared
 * preferences, where the static getStatus and is* helpers read it. Results go out as broadcasts
 * carrying a filename, playlist id or status. CANCEL is acted on in onStartCommand on the main
 * thread, which is why the fields it touches are volatile.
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
 * An {@link IntentService} subclass that loads, expands and saves playlists in
 * the background and reports the results through broadcasts.
 */
public class Audio190663_PlaylistManager extends IntentService {
    /**
     * Static, so every instance and any caller of getCurrentPlaylist sees the same value; replaced
     * only by a successful LOAD or EXPAND, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Holds the loader of the running load or save so that onStartCommand and onDestroy can mark
     * it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Set only by EXPAND, so during a LOAD it is null or the expander from an earlier EXPAND in
     * this instance.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a CANCEL intent and never cleared, so it stays true for the rest of this service
     * instance.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast read it from here rather than from preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio190663_PlaylistManager() {
        super("Audio190663_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file loaded, was not cancelled and is fresh, otherwise null
     * with status STALE, NOT_FOUND or ERROR_LOADING. A failed or cancelled read sets
     * ERROR_LOADING, and the caller reports a cancel as CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String FILENAME, long MAX_AGE_MILLISECS) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                long age;
                // The time is taken before the read, so time spent loading does not add to the
                // file's age.
                long now = System.currentTimeMillis();
                // A missing file throws FileNotFoundException and ends as NOT_FOUND; it must be
                // caught before the IOException it extends, which ends as ERROR_LOADING.
                playlistFile.load(this, FILENAME);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // Example: with a MAX_AGE_MILLISECS of 86,400,000 (one day) and a file
                    // timestamped 90,000,000 ms before now, age exceeds the limit and the status
                    // becomes STALE with no playlist. A timestamp later than now gives a negative
                    // age and is also STALE. A MAX_AGE_MILLISECS of 0 or less turns the age check
                    // off.
                    age = now - playlistFile.timestamp;
                    // only return playlist if file is younger than
                    // MAX_AGE_MILLISECS
                    if (MAX_AGE_MILLISECS > 0 && (age < 0 || age > MAX_AGE_MILLISECS)) {
                        setStatus(com.sollefen.dosendev.PlaylistStatus.STALE);
                    } else {
                        // file exists, is usable, and is fresh
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(com.sollefen.dosendev.PlaylistStatus.FRESH);
                    }
                } else {
                    setStatus(com.sollefen.dosendev.PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // file not found
                setStatus(com.sollefen.dosendev.PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(com.sollefen.dosendev.PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the same preferences file and STATUS key that setStatus writes, returning UNKNOWN when
     * nothing has been stored yet. valueOf throws IllegalArgumentException if the stored text is
     * not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = com.sollefen.dosendev.PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.sollefen.dosendev.Audio190663.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(
                        prefs.getString("STATUS", com.sollefen.dosendev.PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets other code supply the playlist that a later EXPAND or SAVE intent works on, without
     * loading a file first.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips the write and goes straight to
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String FILENAME) {
        if (playlist != null && FILENAME != null && !"".equals(FILENAME)) {
            setStatus(com.sollefen.dosendev.PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                // An IOException here falls through to the error lines after the if block, leaving
                // the status at ERROR_SAVING.
                playlistFile.save(this, FILENAME);
                setStatus(com.sollefen.dosendev.PlaylistStatus.SAVED);
                final Intent notifySavedIntent = new Intent();
                notifySavedIntent.setAction(
                        "com.sollefen.dosendev.Audio190663.PlaylistManager.broadcast.PLAYLIST_SAVED");
                notifySavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notifySavedIntent.putExtra(
                        "com.sollefen.dosendev.PlaylistManager.extra.FILENAME",
                        FILENAME);
                sendBroadcast(notifySavedIntent);
                // Returning here keeps a successful save from reaching the error status and error
                // broadcast below.
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        setStatus(com.sollefen.dosendev.PlaylistStatus.ERROR_SAVING);
        broadcastError(FILENAME, null);
    }

    /**
     * The field is updated before the preferences write, and commit() writes synchronously, so a
     * getStatus call made right after this returns the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.sollefen.dosendev.Audio190663.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status field, so every caller sets the status before
     * calling this. Filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        final Intent intent = new Intent();
        intent.setAction(
                "com.sollefen.dosendev.Audio190663.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            intent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == com.sollefen.dosendev.PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading as well as expanding.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == com.sollefen.dosendev.PlaylistStatus.LOADING || status == com.sollefen.dosendev.PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, since an EXPAND may end with a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == com.sollefen.dosendev.PlaylistStatus.SAVING || status == com.sollefen.dosendev.PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * This runs on the main thread as each intent arrives, before it is queued for onHandleIntent,
     * so a CANCEL takes effect while an earlier job is still running rather than waiting behind
     * it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.sollefen.dosendev.Audio190663.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is read by LOAD after loadPlaylist returns and by EXPAND before it
                // builds an expander.
                cancelled = true;
                // As in onDestroy, a running save is left to finish.
                if (status != com.sollefen.dosendev.PlaylistStatus.SAVING && playlistFile != null)
                    playlistFile.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // stopSelf() without a start id stops the service even if other intents are still
                // queued.
                stopSelf();
            }
        }
        // CANCEL intents are still handed to the superclass; onHandleIntent does nothing for them.
        return super.onStartCommand(intent, flags, startID);
    }

    @Override
    public void onDestroy() {
        // stop a running load, but let a save in progress finish
        if (status != com.sollefen.dosendev.PlaylistStatus.SAVING && playlistFile != null
                && (playlistFile.isLoading() || playlistFile.isSaving())) {
            // The loader sees the CANCELLED mode and stops; the LOAD branch then reports
            // CANCELLED_LOADING.
            playlistFile.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }
        if (playlistExpander != null &&
                (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.sollefen.dosendev.Audio190663.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(com.sollefen.dosendev.PlaylistStatus.LOADING);
                // get the name of the playlist file to load
                final String FILENAME = intent.getStringExtra(
                        "com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
                // get the max age for the playlist before it is considered stale
                // (one day by default)
                final long MAX_AGE_MILLISECS =
                        intent.getLongExtra("com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                24 * 60 * 60 * 1000L);
                // load the playlist
                if (FILENAME != null && !"".equals(FILENAME)) {
                    // MAX_AGE_MILLISECS defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms when the
                    // extra is absent. loadPlaylist leaves the status at FRESH, STALE, NOT_FOUND
                    // or ERROR_LOADING.
                    playlist = loadPlaylist(FILENAME, MAX_AGE_MILLISECS);
                    // Cancellation is checked before the result, so a playlist read before a
                    // cancel is dropped and currentPlaylist is left unchanged.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(com.sollefen.dosendev.PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(FILENAME, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // send a broadcast indicating the playlist loaded
                            // successfully
                            final Intent notifyLoadedIntent = new Intent();
                            notifyLoadedIntent.setAction(
                                    "com.sollefen.dosendev.Audio190663.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            notifyLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast, so receivers that call
                            // getCurrentPlaylist get the new playlist; the status stays FRESH.
                            currentPlaylist = playlist;
                            notifyLoadedIntent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME",
                                    FILENAME);
                            sendBroadcast(notifyLoadedIntent);
                        }
                    } else {
                        // playlist file could not be used
                        // send a broadcast indicating the playlist did not
                        // load successfully (status is set in loadPlaylist())
                        final Intent notifyNotLoadedIntent = new Intent();
                        notifyNotLoadedIntent.setAction(
                                "com.sollefen.dosendev.Audio190663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notifyNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is the status loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        notifyNotLoadedIntent.putExtra(
                                "com.sollefen.dosendev.PlaylistManager.extra.STATUS", status.name());
                        notifyNotLoadedIntent.putExtra(
                                "com.sollefen.dosendev.PlaylistManager.extra.FILENAME",
                                FILENAME);
                        sendBroadcast(notifyNotLoadedIntent);
                    }
                } else {
                    // A missing or empty filename extra is reported as ERROR_LOADING without
                    // touching any file.
                    setStatus(com.sollefen.dosendev.PlaylistStatus.ERROR_LOADING);
                    broadcastError(FILENAME, null);
                }
            } else if ("com.sollefen.dosendev.Audio190663.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(com.sollefen.dosendev.PlaylistStatus.EXPANDING);
                // EXPAND needs a playlist from an earlier LOAD, EXPAND or setCurrentPlaylist;
                // without one it ends as ERROR_EXPANDING with no id in the broadcast.
                playlist = getCurrentPlaylist();
                final String PLAYLIST_ID;
                if (playlist != null) {
                    PLAYLIST_ID = playlist.id;
                    // Each of the four ids must name a string-array resource; 0 is the value used
                    // when the extra is absent.
                    final int FILES_RES_ID =
                            intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int TITLES_RES_ID =
                            intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID",
                                    0);
                    final int DESCRIPTIONS_RES_ID =
                            intent.getIntExtra(
                                    "com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int TRACK_TYPES_RES_ID =
                            intent.getIntExtra(
                                    "com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String FILENAME =
                            intent.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
                    // An empty filename turns off saving, but a null filename passes this test,
                    // and savePlaylist then ends with ERROR_SAVING.
                    final boolean SAVE_AFTER_EXPANDING =
                            !"".equals(FILENAME)
                                    && intent.getBooleanExtra("com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);
                    // A cancel that arrived before expansion starts ends the job here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(com.sollefen.dosendev.PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander is seeded with the current playlist's id and title, and
                            // its metadata is copied across before expand runs.
                            playlistExpander =
                                    new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                final String[] filesArray =
                                        resources.getStringArray(FILES_RES_ID);
                                final String[] titlesArray =
                                        resources.getStringArray(TITLES_RES_ID);
                                final String[] descriptionsArray =
                                        resources.getStringArray(DESCRIPTIONS_RES_ID);
                                final String[] trackTypesArray =
                                        resources.getStringArray(TRACK_TYPES_RES_ID);
                                playlistExpander.description =
                                        playlist.description;
                                playlistExpander.artworkUrl =
                                        playlist.artworkUrl;
                                playlistExpander.author =
                                        playlist.author;
                                playlistExpander.link =
                                        playlist.link;
                                // The local variable now holds the expanded playlist, while
                                // currentPlaylist keeps the old one until the expansion succeeds.
                                playlist = playlistExpander.expand(filesArray,
                                        titlesArray, descriptionsArray,
                                        trackTypesArray).getPlaylist();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // A cancelled expander takes precedence over any result, and the broadcast
                    // uses the id captured before the local playlist was replaced.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(com.sollefen.dosendev.PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, PLAYLIST_ID);
                    } else if (playlist != null) {
                        // expanded playlist is available
                        setStatus(com.sollefen.dosendev.PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // send a broadcast indicating the playlist expanded
                            // successfully
                            final Intent notifyExpandedIntent = new Intent();
                            notifyExpandedIntent.setAction(
                                    "com.sollefen.dosendev.Audio190663.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            notifyExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notifyExpandedIntent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.id);
                            // currentPlaylist is replaced before the broadcast, so receivers read
                            // the expanded playlist.
                            currentPlaylist = playlist;
                            sendBroadcast(notifyExpandedIntent);
                        }
                        if (SAVE_AFTER_EXPANDING) {
                            // This runs after the EXPANDED broadcast, so the status moves on from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, FILENAME);
                        }
                    } else {
                        setStatus(com.sollefen.dosendev.PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, PLAYLIST_ID);
                    }
                } else {
                    setStatus(com.sollefen.dosendev.PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.sollefen.dosendev.Audio190663.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again; a null current playlist or a missing filename
                // ends as ERROR_SAVING with an error broadcast.
                setStatus(com.sollefen.dosendev.PlaylistStatus.SAVING);
                playlist = getCurrentPlaylist();
                final String FILENAME =
                        intent.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, FILENAME);
            } else if ("com.sollefen.dosendev.Audio190663.PlaylistManager.action.CANCEL".equals(action)) {
                // cancel event is handled in onStartCommand()
            }
        }
    }

}
