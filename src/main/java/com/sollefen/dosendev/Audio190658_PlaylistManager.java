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
 * Asynchronously loads, saves, and expands play lists. Results are 
 * relayed via the Android broadcast system.
 * <pre>
 *   Incoming actions (Intent.setAction(String)):
 *
 *   ACTION_LOAD      Extras: EXTRA_FILENAME, EXTRA_MAX_AGE_MILLISECS
 *                    Output: BROADCAST_PLAYLIST_LOADED (EXTRA_FILENAME)
 *                         or BROADCAST_PLAYLIST_NOT_LOADED (EXTRA_FILENAME, EXTRA_STATUS)
 *
 *   ACTION_EXPAND    Extras: EXTRA_FILES_RES_ID, EXTRA_TITLES_RES_ID,
 *                            EXTRA_DESCRIPTIONS_RES_ID, EXTRA_TRACK_TYPES_RES_ID,
 *                            EXTRA_FILENAME, EXTRA_SAVE_AFTER_EXPANDING
 *                    Output: BROADCAST_PLAYLIST_EXPANDED (EXTRA_PLAYLIST_ID)
 *
 *   ACTION_SAVE      Extras: EXTRA_FILENAME
 *                    Output: BROADCAST_PLAYLIST_SAVED (EXTRA_FILENAME)
 *
 *   ACTION_CANCEL    Extras: none
 *
 *   Failed or cancelled operations broadcast BROADCAST_ERROR with
 *   EXTRA_STATUS, plus EXTRA_FILENAME and EXTRA_PLAYLIST_ID if present.
 *
 *   All outgoing broadcasts use the category Intent.CATEGORY_DEFAULT.
 * </pre>
 */
public class Audio190658_PlaylistManager extends IntentService {
  /**
   * Status is kept in this private preferences file as well as in a field, so the static queries
   * can read it from any context without a running service instance.
   */
  private static final String PREFS_NAME = "com.sollefen.dosendev.Audio190658.PlaylistManager";

  
  private static final String PREFS_KEY_STATUS = "STATUS";

  
  private static final String ACTION_LOAD = "com.sollefen.dosendev.Audio190658.PlaylistManager.action.LOAD";
  
  
  private static final String ACTION_EXPAND = "com.sollefen.dosendev.Audio190658.PlaylistManager.action.EXPAND";
  
  
  private static final String ACTION_SAVE = "com.sollefen.dosendev.Audio190658.PlaylistManager.action.SAVE";
  
  
  private static final String ACTION_CANCEL = "com.sollefen.dosendev.Audio190658.PlaylistManager.action.CANCEL";

  
  private static final String BROADCAST_ERROR = "com.sollefen.dosendev.Audio190658.PlaylistManager.broadcast.ERROR";
  
  
  private static final String BROADCAST_PLAYLIST_LOADED = "com.sollefen.dosendev.Audio190658.PlaylistManager.broadcast.PLAYLIST_LOADED";
  
  
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sollefen.dosendev.Audio190658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  
  
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.sollefen.dosendev.Audio190658.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  
  
  private static final String BROADCAST_PLAYLIST_SAVED = "com.sollefen.dosendev.Audio190658.PlaylistManager.broadcast.PLAYLIST_SAVED";
  
  
  private static final String EXTRA_FILENAME = "com.sollefen.dosendev.PlaylistManager.extra.FILENAME";
  
  
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS";
  
  
  private static final String EXTRA_FILES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID";
  
  
  private static final String EXTRA_TITLES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID";
  
  
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  
  
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  
  
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  
  
  private static final String EXTRA_PLAYLIST_ID = "com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID";

  
  private static final String EXTRA_STATUS = "com.sollefen.dosendev.PlaylistManager.extra.STATUS";

  
  /**
   * Static, so it outlives a single service instance. It is replaced only by a successful load or
   * expand and stays as it is on cancel or error.
   */
  private static Playlist currentPlaylist = null;
  

  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent runs
   * on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  
  private volatile Playlist.PlaylistLoader loader;
  

  private volatile Playlist.PlaylistExpander expander;
  

  /**
   * Only ever set to true, so once a cancel arrives, later load and expand intents on this same
   * instance report as cancelled.
   */
  private volatile boolean cancelled;
  
  
  public Audio190658_PlaylistManager() {
    super("Audio190658_PlaylistManager");
  }  // end public Audio190658_PlaylistManager()

  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }  // end static Playlist getCurrentPlaylist()

  
  /**
   * Returns null when the file is stale, missing or unreadable, or when opening was cancelled or
   * failed. A maxFileAgeMS of zero or less turns the age check off.
   */
  private Playlist loadPlaylist(String fileName, long maxFileAgeMS) {
    Playlist playlist = null;

    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // Taken before load(), so the time spent loading is not counted toward the file's age.
        long now = System.currentTimeMillis();
        loader.load(Audio190658_PlaylistManager.this, fileName);
        // On cancel or failure inside load() the status is ERROR_LOADING, which the caller turns
        // into CANCELLED_LOADING when cancelled, and null is returned.
        if (!loader.isCancelled() && !loader.hasFailed()) {
          long fileAgeMS = now - loader.timestamp;
          // A negative age (modified time later than now) is treated as stale. Example: with a max
          // of 86,400,000 ms, a file modified 25 hours ago has an age of 90,000,000 ms, so it is
          // STALE.
          if ((maxFileAgeMS > 0L) && ((fileAgeMS < 0L) || (fileAgeMS > maxFileAgeMS))) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loader.getPlaylist(Audio190658_PlaylistManager.this);
            setStatus(PlaylistStatus.FRESH);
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
  }  // end private Playlist loadPlaylist(String, long)
  
  
  /**
   * Returns UNKNOWN if no status was ever written. valueOf throws IllegalArgumentException if the
   * stored string is not a PlaylistStatus name.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
    if ((settings != null) && settings.contains(PREFS_KEY_STATUS)) {
      playlistStatus = PlaylistStatus.valueOf(settings.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }  // end static PlaylistStatus getStatus(ContextWrapper)
  
  
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }  // end static void setCurrentPlaylist(Playlist)

  
  /**
   * A null playlist or a null or empty file name produces ERROR_SAVING and an error broadcast
   * instead of a save.
   */
  private void savePlaylist(Playlist playlist, String saveFileName) {
    if ((playlist == null) || (saveFileName == null) || ("".equals(saveFileName))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(saveFileName, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.save(Audio190658_PlaylistManager.this, saveFileName);
        setStatus(PlaylistStatus.SAVED);
        // Signal activity that the playlist was saved.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, saveFileName);
        sendBroadcast(broadcastIntent);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(saveFileName, null);
      }
    }
  }  // end private void savePlaylist(Playlist, String)
  
  
  /**
   * commit() writes synchronously, so static readers see the new status as soon as this returns.
   */
  private void setStatus(PlaylistStatus playlistStatus) {
    status = playlistStatus;
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
    if (settings != null) {
      SharedPreferences.Editor preferenceEditor = settings.edit();
      if (preferenceEditor != null) {
        preferenceEditor.putString(PREFS_KEY_STATUS, playlistStatus.name());
        preferenceEditor.commit();
      }
    }
  }  // end private void setStatus(PlaylistStatus)
  
  
  /**
   * EXTRA_STATUS comes from the status field, so callers must set the status before calling this.
   */
  private void broadcastError(String fileName, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (fileName != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(broadcastIntent);
  }  // end private void broadcastError(String, String)

  
  static boolean isExpanding(ContextWrapper context) {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }  // end static boolean isExpanding(ContextWrapper)
  
  
  /**
   * Expanding counts because an expand reads the template and may then save.
   */
  static boolean isLoading(ContextWrapper context) {
    // A playlist is “loading” if it is loading or expanding.
    PlaylistStatus status = getStatus(context);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }  // end static boolean isLoading(ContextWrapper)
  
  
  static boolean isSaving(ContextWrapper context) {
    // A playlist is “saving” if it is saving or expanding.
    PlaylistStatus status = getStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }  // end static boolean isSaving(ContextWrapper)

  
  @Override
  public void onCreate() {
    super.onCreate();
  }  // end public void onCreate()
  
  
  @Override
  public void onDestroy() {
    // Cancel any loader (unless saving) or expander that might still be processing.
    if ((status != PlaylistStatus.SAVING) && (loader != null)) {
      if (loader.isLoading() || loader.isSaving()) {
        loader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
      }
    }
    if (expander != null) {
      if (expander.isRunning() || expander.isPending()) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }  // end public void onDestroy()

  
  /**
   * Runs on the worker thread, one intent at a time, in the order they were queued.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    boolean saveAfterExpanding = false;
    if (intent != null) {
      String action = intent.getAction();
      
      if (ACTION_LOAD.equals(action)) {
        // This is a load.
        setStatus(PlaylistStatus.LOADING);
        
        // Retrieve the file name to load, and the maximum age of the file to keep loading.
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // The default maximum age is 24 hours, i.e. 86,400,000 ms.
        long maxFileAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
        if ((fileName == null) || ("".equals(fileName))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        } else {
          Playlist playlist = loadPlaylist(fileName, maxFileAgeMS);
          // Checked after the load finishes, so a playlist that was read successfully is still
          // dropped if a cancel came in.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            // The current playlist is not replaced when cancelled.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          } else if (playlist != null) {
            // Signal activity that the playlist was loaded.
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
              sendBroadcast(broadcastIntent);
            }
          } else {
            // Not loaded: stale, missing, or unreadable; the status tells which.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
            sendBroadcast(broadcastIntent);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        // This is an expand.
        setStatus(PlaylistStatus.EXPANDING);
        
        // Expansion copies its metadata from whatever playlist is current. With none loaded, the
        // result is ERROR_EXPANDING with no playlist id.
        Playlist playlistTemplate = currentPlaylist;
        if (playlistTemplate != null) {
          String templatePlaylistId = playlistTemplate.id;
          // Retrieve IDs of string arrays to use for file names, titles, descriptions, and track types.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String fileName = intent.getStringExtra(EXTRA_FILENAME);
          // An empty file name turns off saving here, but a null name passes, and savePlaylist
          // then reports ERROR_SAVING.
          saveAfterExpanding = !("".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          
          Playlist playlist = null;
          if (cancelled) {
            // Cancelled before we even started expanding.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistTemplate.id);
            return;
          } else if (playlistTemplate != null) {
            Resources resources = getResources();
            if (resources != null) {
              expander = new Playlist.PlaylistExpander(playlistTemplate.id, playlistTemplate.title);
              if (expander != null) {
                String[] fileNames = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                expander.description = playlistTemplate.description;
                expander.artworkUrl = playlistTemplate.artworkUrl;
                expander.author = playlistTemplate.author;
                expander.link = playlistTemplate.link;
                playlist = expander.expand(fileNames, titles, descriptions, trackTypes).getPlaylist();
              }
            }
          }
          
          // A cancelled expander takes precedence over any playlist it returned.
          if ((expander != null) && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, templatePlaylistId);
          } else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            
            // Signal activity that the playlist was expanded.
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The current playlist is replaced before the broadcast, so receivers that call
              // getCurrentPlaylist() get the expanded one.
              currentPlaylist = playlist;
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              sendBroadcast(broadcastIntent);
            }
            
            // Runs after the EXPANDED broadcast, so the status then moves on to SAVING and then
            // SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
              // Save the expanded playlist to the requested file.
              savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, templatePlaylistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // This is a save.
        setStatus(PlaylistStatus.SAVING);
        
        // Retrieve the file name to save the current play list to.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand().
      }
    }
  }  // end protected void onHandleIntent(Intent)
  
  
  /**
   * Runs on the main thread before the intent is queued, so a cancel reaches work already running
   * on the worker thread.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        // As in onDestroy, a running save is left to finish.
        if ((status != PlaylistStatus.SAVING) && (loader != null)) {
          loader.loadMode = Playlist.PlaylistLoader.LoadMode.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // onDestroy then cancels the loader and expander again, unless a save is in progress.
        stopSelf();
      }
    }
    // The CANCEL intent is still queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }  // end public int onStartCommand(Intent, int, int)
  
}  // end public class Audio190658_PlaylistManager extends IntentService
