/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread. It
 * reports each outcome by broadcast and records progress as a PlaylistStatus in private shared
 * preferences. LOAD reads a named file through Playlist.PlaylistLoader and keeps the result only
 * if it is young enough. EXPAND builds a new playlist from the current one plus four string-array
 * resources through Playlist.PlaylistExpander, optionally saving it straight after, and SAVE
 * writes the current playlist. The result lives in a static field that LOAD, EXPAND and
 * setCurrentPlaylist replace, while CANCEL is handled on the main thread by setting volatile flags
 * the worker checks.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio190665_PlaylistManager extends IntentService
{
    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static final String TAG = Audio190665_PlaylistManager.class.getSimpleName();

    public static final String ACTION_LOAD = "com.sollefen.dosendev.Audio190665.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.sollefen.dosendev.Audio190665.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.sollefen.dosendev.Audio190665.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.sollefen.dosendev.Audio190665.PlaylistManager.action.CANCEL";

    /**
     * Outcome broadcasts, each sent with CATEGORY_DEFAULT; NOT_LOADED and ERROR carry
     * EXTRA_STATUS, and EXPANDED and ERROR may carry EXTRA_PLAYLIST_ID.
     */
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.sollefen.dosendev.Audio190665.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.sollefen.dosendev.Audio190665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.sollefen.dosendev.Audio190665.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.sollefen.dosendev.Audio190665.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_ERROR = "com.sollefen.dosendev.Audio190665.PlaylistManager.broadcast.ERROR";

    /**
     * Preferences file and key holding the last status name, so readStatus can answer from any
     * component without a reference to the service.
     */
    private static final String SETTINGS_NAME = "com.sollefen.dosendev.Audio190665.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    // Plain string extra
    public static final String EXTRA_FILENAME = "com.sollefen.dosendev.PlaylistManager.extra.FILENAME";
    // Long int extra
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Resource IDs of String arrays
    public static final String EXTRA_FILES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // Plain boolean extra
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // Plain string extra
    public static final String EXTRA_STATUS = "com.sollefen.dosendev.PlaylistManager.extra.STATUS";
    // Plain string extra
    public static final String EXTRA_PLAYLIST_ID = "com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Written by the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; it mirrors the last value passed to writeStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Hold whichever loader or expander the worker created last, so a cancel or destroy on the
     * main thread can reach the running operation.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Shared with other classes through the static accessors; null until a LOAD or EXPAND succeeds
     * or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    public Audio190665_PlaylistManager()
    {
        super(TAG);
    }

    /**
     * Returns the playlist only when it loaded and is fresh enough, and null otherwise. A
     * cancelled or failed load that throws nothing writes ERROR_LOADING, and the caller reports a
     * cancel as CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        Playlist playlist = null;

        // A fresh loader replaces the field so that a cancel arriving during this load marks this
        // loader and not an earlier one.
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null)
        {
            try
            {
                // Load the playlist with the given filename,
                // get the age in milliseconds of the returned playlist,
                // and evaluate whether it is fresh enough to use
                long loadTime = System.currentTimeMillis();
                // Blocks the worker thread until loading ends, is cancelled or fails; cancellation
                // and failure are reported through the loader's flags rather than by exception.
                playlistLoader.load(Audio190665_PlaylistManager.this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
                {
                    // The age is measured from the time taken before loading started, so the time
                    // spent loading does not count against the limit.
                    long playlistAgeMilliSecs = loadTime - playlistLoader.timestamp;

                    // A max age of zero or less accepts any age; otherwise, with the one-day
                    // default of 86,400,000 ms, a playlist stamped 90,000,000 ms before loadTime
                    // is STALE, and a timestamp later than loadTime gives a negative age, which is
                    // also STALE.
                    if (maxAgeMilliSecs <= 0l || (playlistAgeMilliSecs >= 0l && playlistAgeMilliSecs <= maxAgeMilliSecs))
                    {
                        playlist = playlistLoader.getPlaylist(Audio190665_PlaylistManager.this);
                        writeStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        writeStatus(PlaylistStatus.STALE);
                    }
                }
                else
                {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fne)
            {
                // Must come before the IOException catch because FileNotFoundException is a
                // subclass of it.
                writeStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ie)
            {
                ie.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever written; a stored string that is not a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = contextWrapper.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);

        if (settings != null && settings.contains(STATUS_KEY))
        {
            status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Writes SAVED and broadcasts the filename on success; a null playlist, a null or empty
     * filename, or an IOException writes ERROR_SAVING and broadcasts an error instead.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is recorded before the loader is created so that onStartCommand and onDestroy,
        // which skip cancelling while SAVING, let this save finish.
        writeStatus(PlaylistStatus.SAVING);

        // The loader wraps the given playlist for writing and replaces any loader left from an
        // earlier load.
        playlistLoader = new Playlist.PlaylistLoader(playlist);

        if (playlistLoader == null)
        {
            return;
        }

        try
        {
            playlistLoader.save(Audio190665_PlaylistManager.this, filename);

            writeStatus(PlaylistStatus.SAVED);

            Intent intent = new Intent();
            intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);

        }
        catch (IOException ie)
        {
            ie.printStackTrace();
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the in-memory field first, then persists the name with commit, which writes
     * synchronously, so readStatus elsewhere sees the new value once this returns.
     */
    private void writeStatus(PlaylistStatus status)
    {
        Audio190665_PlaylistManager.this.status = status;

        SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null)
            {
                editor.putString(STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status field, so callers must write the failing status before calling
     * this; null arguments are simply left out of the broadcast.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * EXPANDING counts as both loading and saving below, because an expansion may be followed by a
     * save.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus s = readStatus(contextWrapper);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus s = readStatus(contextWrapper);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A running save is left to complete; any other load or save in progress is marked
        // cancelled so the worker can stop.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving()))
        {
            playlistLoader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }

        // The expander is cancelled whether it is still running or only pending.
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                writeStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Absent extra defaults to 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000l * 60l * 60l * 24l);

                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Any cancel signal, whether the service flag, the loader or the expander,
                    // overrides the load result and turns it into CANCELLED_LOADING, even when a
                    // playlist was returned.
                    if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) &&
                            (playlistExpander == null || !playlistExpander.isCancelled()))
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The loaded playlist becomes the shared current playlist before
                                // receivers are told, so a receiver calling getCurrentPlaylist
                                // sees it.
                                currentPlaylist = playlist;

                                localIntent.putExtra(EXTRA_FILENAME, filename);

                                sendBroadcast(localIntent);
                            }
                        }
                        else
                        {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells why nothing loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(localIntent);
                        }
                    }
                    else
                    {
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    // A null or empty filename fails without touching the loader.
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // EXPANDING is written first so isLoading and isSaving both report true for the
                // whole expansion.
                writeStatus(PlaylistStatus.EXPANDING);

                boolean saveResult = false;

                // Expansion starts from the current playlist, so a LOAD or setCurrentPlaylist must
                // come first; otherwise ERROR_EXPANDING is reported with no playlist ID.
                Playlist pl = currentPlaylist;

                if (pl != null)
                {
                    String playlistId = pl.id;

                    // All four array IDs must be supplied, since an absent extra reads as 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is requested only when the flag is true and the filename is not
                    // empty; a null filename still passes this test and then fails inside
                    // savePlaylist with ERROR_SAVING.
                    saveResult = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist;

                    Playlist expandedPlaylist;
                    // A cancel received before expansion begins ends the request here, reporting
                    // the ID of the playlist that would have been expanded.
                    if (cancelled)
                    {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                        expandedPlaylist = null;
                        return;
                    }
                    else
                    {
                        if (pl == null)
                        {
                            expandedPlaylist = null;
                        }
                        else
                        {
                            Resources res = Audio190665_PlaylistManager.this.getResources();

                            if (res != null)
                            {
                                // The new expander carries over the source playlist's ID and
                                // title, and the lines below copy its description, artwork URL,
                                // author and link.
                                playlistExpander = new Playlist.PlaylistExpander(pl.id, pl.title);

                                if (playlistExpander != null)
                                {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);

                                    playlistExpander.description = pl.description;
                                    playlistExpander.artworkUrl = pl.artworkUrl;
                                    playlistExpander.author = pl.author;
                                    playlistExpander.link = pl.link;

                                    // The four arrays are passed in matching order: files, titles,
                                    // descriptions and track types.
                                    playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).getPlaylist();

                                }
                                else
                                {
                                    playlist = null;
                                }
                            }
                            else
                            {
                                playlist = null;
                            }

                            expandedPlaylist = playlist;
                        }
                    }
                    // A cancel observed by the expander discards any result and reports
                    // CANCELLED_EXPANDING with the source playlist's ID.
                    if (playlistExpander == null || !playlistExpander.isCancelled())
                    {
                        if (expandedPlaylist != null)
                        {
                            // EXPANDED is written and broadcast before any save, so receivers get
                            // the EXPANDED broadcast and then a SAVED or error broadcast from
                            // savePlaylist.
                            writeStatus(PlaylistStatus.EXPANDED);

                            if (expandedPlaylist != null)
                            {
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the shared current playlist
                                // before the broadcast goes out.
                                currentPlaylist = expandedPlaylist;

                                localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                                sendBroadcast(localIntent);
                            }

                            if (saveResult)
                            {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                        else
                        {
                            writeStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else
                    {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // SAVING is written here and again inside savePlaylist, so the status is already
                // SAVING before the current playlist is read.
                writeStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
     * worker is still busy with an earlier request; every intent, CANCEL included, is still passed
     * on to the queue below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // Checked by the worker in both the LOAD and EXPAND paths.
                cancelled = true;

                // As in onDestroy, a running save is left to finish.
                if (status != PlaylistStatus.SAVING && playlistLoader != null)
                {
                    playlistLoader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
                }

                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }

                // Stopping the service also leads to onDestroy, which repeats the loader and
                // expander cancellation.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
