/*
 * Keeps an in-memory map of audio cache items keyed by source URI, and drives the separate
 * FileDownloader, AudioCacheSaver and AudioCacheLoader services that download files and write or
 * read that map. Requests come in as start intents or as calls on the bound service. Work goes to
 * the other services through startService, and their results come back as broadcasts to three
 * receivers registered in onCreate. The receivers update item status, and the service rebroadcasts
 * each outcome under its own AudioCache actions. Saves and loads are tracked by the file name in
 * flight, so switching cache files saves the current one first and loads the next one when the
 * save reports back.
 */
package com.sollefen.dosendev;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AudioCacheStore by passing each call to the current cache map, so bound clients and
 * start intents share one state. After onDestroy the map is null, and the query methods return
 * empty defaults instead.
 */
public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * Replaced as a whole when a load succeeds and set to null in onDestroy, so code must read
     * this field each time rather than keep a reference to the map.
     */
    private AudioCacheStore cache;

    private final Handler handler = new Handler();

    /**
     * Set to true when a save is started, and set back to false when its SAVED, CANCELLED or ERROR
     * result arrives or the saver receiver is torn down.
     */
    private boolean saving;

    private AudioCacheSaverReceiver saverReceiver;

    /**
     * Name of the file being saved, or empty when no save is running. It blocks a second save to
     * the same name and filters saver broadcasts, so a result for any other name is ignored.
     */
    private String savingFileName;

    private boolean loading;

    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Name of the file being loaded, or empty when no load is running. It plays the same two roles
     * for loads as savingFileName does for saves.
     */
    private String loadingFileName;

    private FileDownloaderReceiver downloaderReceiver;

    /**
     * Outside listener that gets every status change after it has been rebroadcast. It is held
     * here and not on the map, because the map's own listener is the forwarding one set in
     * onCreate and after each load.
     */
    private StatusListener listener;

    /**
     * File the current map came from. It is set only when a load succeeds, and while it is empty
     * switchCache loads directly instead of saving first.
     */
    private String cacheFileName;

    /**
     * File to load once the save started by switchCache reports SAVED, CANCELLED or ERROR. It is
     * empty when no switch is waiting.
     */
    private String pendingFileName;

    public AudioCacheService() {
        super();
        this.cacheFileName = "";
        this.pendingFileName = "";
        this.cache = new AudioCacheMap();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind gets a new ServiceBinder around this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        // The constructor already made a map, so this keeps it and only replaces a null map or the
        // shared EMPTY instance.
        if (this.cache == null ||
                this.cache == AudioCacheMap.EMPTY) {
            this.cache = new AudioCacheMap();
        }

        // Every status change from the map is forwarded as a STATUS_CHANGE broadcast and then to
        // the outside listener. The listener field is read at call time, so a later setListener
        // takes effect without touching the map.
        this.cache.setListener(new StatusListener() {
            @Override
            public void onStatusChanged(final String fromUri, final CacheItem.Status status) {
                AudioCacheService.this.broadcastStatus(fromUri, status);
                if (listener != null) {
                    listener.onStatusChanged(fromUri, status);
                }
            }
        });

        String action;

        // Each receiver is created and registered only while its field is null, so a repeated
        // onCreate on the same instance does not register it twice. This filter covers the
        // FileDownloader progress and outcome actions.
        if (this.downloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.sollefen.dosendev.FileDownloader.broadcast.DOWNLOADED");
            action = "com.sollefen.dosendev.FileDownloader.broadcast.DOWNLOADING";
            filter.addAction(action);
            action = "com.sollefen.dosendev.FileDownloader.broadcast.CANCELLED";
            filter.addAction(action);
            action = "com.sollefen.dosendev.FileDownloader.broadcast.ERROR";
            filter.addAction(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new FileDownloaderReceiver();
            if (this.downloaderReceiver != null) {
                this.registerReceiver(this.downloaderReceiver, filter);
            }
        }

        // Registering the saver receiver also resets the save tracking, so a stale name cannot
        // block the first save.
        if (this.saverReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.sollefen.dosendev.AudioCacheSaver.broadcast.SAVED");
            action = "com.sollefen.dosendev.AudioCacheSaver.broadcast.CANCELLED";
            filter.addAction(action);
            action = "com.sollefen.dosendev.AudioCacheSaver.broadcast.ERROR";
            filter.addAction(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheSaverReceiver();
            if (this.saverReceiver != null) {
                this.registerReceiver(this.saverReceiver, filter);
                this.saving = false;
                this.savingFileName = "";
            }
        }

        // The loader receiver works the same way: it listens for LOADED, CANCELLED and ERROR, and
        // its registration resets the load tracking.
        if (this.loaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.sollefen.dosendev.AudioCacheLoader.broadcast.LOADED");
            action = "com.sollefen.dosendev.AudioCacheLoader.broadcast.CANCELLED";
            filter.addAction(action);
            action = "com.sollefen.dosendev.AudioCacheLoader.broadcast.ERROR";
            filter.addAction(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheLoaderReceiver();
            if (this.loaderReceiver != null) {
                this.registerReceiver(this.loaderReceiver, filter);
                this.loading = false;
                this.loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered before the cache is cleared, because their handlers use
        // the cache without a null check.
        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {
            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;
            this.saving = false;
            this.savingFileName = "";
        }

        if (this.loaderReceiver != null) {
            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;
            this.loading = false;
            this.loadingFileName = "";
        }

        // This runs while the cache is still set, since saveCache does nothing with a null cache.
        // If no file was ever loaded, the empty cacheFileName makes it a no-op. The saver receiver
        // is already gone, so the result of this save is not received here.
        this.saveCache(this.cacheFileName);

        if (this.cache != null) {
            this.cache.setListener(null);
        }

        this.cache = null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        String from;
        String fileName;
        // The action is used without a null check, so every start intent must carry one.
        final String action = intent.getAction();

        // START and SET_ITEM only make sure the service is running; they do no work here.
        if (action.equals("com.sollefen.dosendev.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.sollefen.dosendev.AudioCache.action.SAVE_CACHE")) {
            // A missing or empty FILENAME falls back to the default cache file name, for both
            // saves and loads.
            fileName = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
            this.saveCache(fileName == null || fileName.length() == 0
                    ? "com.sollefen.dosendev_cache.dat" : fileName);
        } else if (action.equals("com.sollefen.dosendev.AudioCache.action.LOAD_CACHE")) {
            fileName = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
            this.loadCache(fileName == null || fileName.length() == 0
                    ? "com.sollefen.dosendev_cache.dat" : fileName);
        } else if (action.equals("com.sollefen.dosendev.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.sollefen.dosendev.AudioCache.action.DOWNLOAD")) {
            from = intent.getStringExtra("com.sollefen.dosendev.extra.FROM_URI");
            // OVERWRITE and AUTOPLAY default to false when the intent lacks them. The boolean
            // result of download is not used here, so a start intent gets no direct answer when
            // the network is unavailable.
            final boolean overwrite = intent.getBooleanExtra("com.sollefen.dosendev.extra.OVERWRITE", false);
            final boolean autoplay = intent.getBooleanExtra("com.sollefen.dosendev.extra.AUTOPLAY", false);
            this.download(from, overwrite, autoplay);
        } else if (action.equals("com.sollefen.dosendev.AudioCache.action.DELETE")) {
            from = intent.getStringExtra("com.sollefen.dosendev.extra.FROM_URI");
            this.deleteItem(from);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are delivered.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /**
     * Saves the AudioCache
     *
     * @param fileName The name of the file.
     */
    private void saveCache(final String fileName) {
        // A save needs a non-empty name and a live cache, and it is skipped while a save to the
        // same name is still running. For example, two SAVE_CACHE intents for a.dat before SAVED
        // arrives start only one save, because savingFileName is reset to empty only by the saver
        // receiver.
        if (fileName != null &&
                fileName.length() > 0 &&
                this.cache != null &&
                !fileName.equals(this.savingFileName)) {

            Intent serviceIntent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
            // The map itself is passed as an extra, so this cast needs the cache to be an
            // AudioCacheMap, which every assignment in this class provides.
            serviceIntent.putExtra("com.sollefen.dosendev.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
            serviceIntent.putExtra("com.sollefen.dosendev.extra.FILENAME", fileName);
            // The name is recorded before the service starts, because the saver receiver matches
            // the result against it and that result arrives asynchronously.
            this.saving = true;
            this.savingFileName = fileName;
            this.startService(serviceIntent);
        }
    }

    @Override
    public final CacheItem getItem(final String fromUri) {
        // Once onDestroy has cleared the cache, the queries here and below return defaults: an
        // empty item, an empty string, false or NONE.
        return this.cache != null ? this.cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final String getCacheDirPath() {
        return this.cache != null ? this.cache.getCacheDirPath() : "";
    }

    @Override
    public final void setListener(final StatusListener listener) {
        // Replaces only the outside listener; the map keeps its forwarding listener, which calls
        // this one.
        this.listener = listener;
    }

    @Override
    public final void setProgress(final String fromUri, final int progress) {
        // This and the other setters quietly do nothing once the cache has been cleared.
        if (this.cache != null) {
            this.cache.setProgress(fromUri, progress);
        }
    }

    @Override
    public final void setProgressAndStatus(final String fromUri, final int progress,
                                           final CacheItem.Status status) {

        if (this.cache != null) {
            this.cache.setProgressAndStatus(fromUri, progress, status);
        }
    }

    @Override
    public final void setStatus(final String fromUri, final CacheItem.Status status) {
        if (this.cache != null) {
            this.cache.setStatus(fromUri, status);
        }
    }

    @Override
    public final void setPath(final String fromUri, final String toPath) {
        if (this.cache != null) {
            this.cache.setPath(fromUri, toPath);
        }
    }

    @Override
    public final void setSaved(final String fromUri, final boolean isSaved) {
        if (this.cache != null) {
            this.cache.setSaved(fromUri, isSaved);
        }
    }

    @Override
    public final boolean contains(final String fromUri) {
        return this.cache != null ? this.cache.contains(fromUri) : false;
    }

    @Override
    public final boolean isCached(final String fromUri) {
        return this.cache != null ? this.cache.isCached(fromUri) : false;
    }

    @Override
    public final CacheItem.Status getStatus(String fromUri) {
        return this.cache != null ? this.cache.getStatus(fromUri) : CacheItem.Status.NONE;
    }

    @Override
    public final String getFilePath(String fromUri) {
        return this.cache != null ? this.cache.getFilePath(fromUri) : "";
    }

    @Override
    public final String getFileName(String fromUri) {
        return this.cache != null ? this.cache.getFileName(fromUri) : "";
    }

    @Override
    public final String generatePath(String fromUri) {
        return this.cache != null ? this.cache.generatePath(fromUri) : "";
    }

    final void loadCache(final String fileName) {
        // Loads follow the same guards as saves: a non-empty name, a live cache, and no load of
        // that same name already running. The cache must be non-null here even though a successful
        // load replaces it.
        if (fileName != null &&
                fileName.length() > 0 &&
                this.cache != null &&
                !fileName.equals(this.loadingFileName)) {

            Intent serviceIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
            serviceIntent.putExtra("com.sollefen.dosendev.extra.FILENAME", fileName);
            this.loading = true;
            this.loadingFileName = fileName;
            this.startService(serviceIntent);
            // A direct load of the waiting file makes the pending entry redundant, so it is
            // cleared and the file is not loaded a second time when a save finishes.
            if (fileName.equals(this.pendingFileName)) {
                this.pendingFileName = "";
            }
        }
    }

    /**
     * Switches to another cache file. A loaded cache is saved first and the
     * new one is loaded once saving has finished.
     *
     * @param fileName The name of the file.
     */
    public final void switchCache(final String fileName) {
        // fileName must not be null; an empty name is ignored.
        if (fileName.length() > 0) {
            if (this.cacheFileName != null &&
                    this.cacheFileName.length() != 0) {

                // For example, with a.dat loaded, switchCache("b.dat") sets pending to b.dat and
                // saves a.dat, and the saver receiver then calls loadCache("b.dat"). Asking for
                // a.dat again instead clears any switch that is waiting.
                if (!fileName.equals(this.cacheFileName)) {
                    this.pendingFileName = fileName;
                    this.saveCache(this.cacheFileName);
                } else {
                    this.pendingFileName = "";
                }
            } else {
                // With no file loaded yet there is nothing to save, so the new file is loaded at
                // once.
                this.loadCache(fileName);
            }
        }
    }

    public final boolean download(final String fromUri, final boolean overwrite,
                                  final boolean autoplay) {

        boolean success = false;

        // Returns false when the cache is null, the URI is null or empty, or the network is
        // unavailable. In the last case the item's status is left as it was.
        if (this.cache != null &&
                fromUri != null &&
                fromUri.length() > 0) {

            // A cached entry is reused only when overwrite is false and its file still exists. A
            // cached entry whose file has gone falls through and is downloaded again.
            if (!overwrite &&
                    this.cache.isCached(fromUri)) {

                final String toPath = this.cache.getFilePath(fromUri);
                if (new File(toPath).exists()) {
                    this.cache.setStatus(fromUri, CacheItem.Status.READY);
                    // nothing to do, report back that we're ready.
                    Intent intent = new Intent();
                    // This broadcast uses the same FROM_URI, TO_PATH and AUTOPLAY extras as
                    // broadcastDownloaded.
                    intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.sollefen.dosendev.extra.FROM_URI", fromUri);
                    intent.putExtra("com.sollefen.dosendev.extra.TO_PATH", toPath);
                    intent.putExtra("com.sollefen.dosendev.extra.AUTOPLAY", autoplay);
                    AudioCacheService.this.sendBroadcast(intent);
                    return true;
                }
            }

            if (NetworkUtils.isNetworkAvailable()) {
                // The item is marked QUEUED before the downloader starts. FileDownloader
                // broadcasts then move it to DOWNLOADING and on to DOWNLOADED, CANCELLED or ERROR
                // through FileDownloaderReceiver.
                this.cache.setStatus(fromUri, CacheItem.Status.QUEUED);
                final String cacheDir = this.cache.getCacheDirPath();
                final File cacheDirFile = new File(cacheDir);
                // The result of mkdirs is not checked; a directory that already exists is fine.
                cacheDirFile.mkdirs();
                final String toPath = this.cache.generatePath(fromUri);
                // The generated path is stored first and then read back through getFilePath for
                // TO_PATH, so the downloader writes to the path the map holds for this URI.
                this.cache.setPath(fromUri, toPath);
                // start download
                Intent serviceIntent = new Intent(AudioCacheService.this, FileDownloader.class);
                serviceIntent.putExtra("com.sollefen.dosendev.extra.FROM_URI", fromUri);
                serviceIntent.putExtra("com.sollefen.dosendev.extra.TO_PATH", this.cache.getFilePath(fromUri));
                // The request asks for audio content and lists text/html as unacceptable.
                // OVERWRITE is always false for the downloader, whatever the caller passed; the
                // caller's flag only decides whether the cache check above is skipped.
                serviceIntent.putExtra("com.sollefen.dosendev.extra.ACCEPT_HEADER", "audio/*");
                serviceIntent.putExtra("com.sollefen.dosendev.extra.AUTOPLAY", autoplay);
                serviceIntent.putExtra("com.sollefen.dosendev.extra.OVERWRITE", false);
                final ArrayList<String> mimeTypes = new ArrayList<>();
                mimeTypes.add("text/html");
                serviceIntent.putStringArrayListExtra(
                        "com.sollefen.dosendev.extra.UNACCEPTABLE_MIME_TYPES",
                        mimeTypes);
                AudioCacheService.this.startService(serviceIntent);
                success = true;
            }
        }

        return success;
    }

    public final void cancelDownload(final String fromUri) {
        if (this.cache != null &&
                fromUri != null &&
                fromUri.length() > 0) {
            final CacheItem.Status status = this.cache.getStatus(fromUri);
            // Only a DOWNLOADING item is cancelled, by sending CANCEL to FileDownloader; QUEUED
            // and all other states are left alone. The CANCELLED status is set later, when the
            // downloader broadcasts it.
            if (status != CacheItem.Status.QUEUED) {
                if (status == CacheItem.Status.DOWNLOADING) {
                    final Intent intent = new Intent("com.sollefen.dosendev.FileDownloader.action.CANCEL", null,
                            this.getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.sollefen.dosendev.extra.FROM_URI", fromUri);
                    this.startService(intent);
                }
            }
        }
    }

    public final boolean deleteItem(final String fromUri) {
        boolean success = false;

        // A true result means the item was cached and deletion was accepted, not that the file is
        // gone. An empty path still returns true, and an asynchronous delete reports its outcome
        // later as DELETED or ERROR.
        if (this.cache != null &&
                fromUri != null &&
                fromUri.length() > 0 &&
                this.cache.isCached(fromUri)) {

            success = true;
            final String path = this.cache.getFilePath(fromUri);
            if (path != null &&
                    path.length() > 0) {
                final File file = new File(path);
                if (file.exists()) {
                    final DeleteTask task = new DeleteTask(new DeleteTask.DeleteListener() {
                        @Override
                        public void onDeleteFinished(final boolean success) {
                            // After onDestroy there is no cache to update and nothing is reported.
                            if (AudioCacheService.this.cache == null) {
                                return;
                            }
                            // On success the item stays in the map, marked READY and no longer
                            // saved.
                            if (success) {
                                AudioCacheService.this.cache.setSaved(fromUri, false);
                                AudioCacheService.this.cache.setStatus(fromUri, CacheItem.Status.READY);
                                AudioCacheService.this.broadcastDeleted(fromUri, path);
                            } else {
                                AudioCacheService.this.broadcastError(fromUri,
                                        AudioCacheService.this.getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });
                    task.execute(path);
                } else {
                    // already deleted
                    this.cache.setSaved(fromUri, false);
                    // Unlike the callback path, no DELETED broadcast is sent here.
                    this.cache.setStatus(fromUri, CacheItem.Status.READY);
                }
            }
        }

        return success;
    }

    final void broadcastDeleted(final String fromUri, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.extra.FROM_URI", fromUri);
        intent.putExtra("com.sollefen.dosendev.extra.TO_PATH", path);
        this.sendBroadcast(intent);
    }

    /**
     * Three overloads share the ERROR action. This one sends an empty FILE and no message, the
     * next names the file, and the third adds ERROR_MESSAGE and puts the URI in FILE.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    final void broadcastError(final String file) {
        final Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    final void broadcastError(final String fromUri, final String message) {
        final Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.sollefen.dosendev.extra.FILE", fromUri);
        this.sendBroadcast(intent);
    }

    final void broadcastStatus(final String fromUri,
                               final CacheItem.Status status) {

        Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as the enum constant's name, so receivers can rebuild it with
        // CacheItem.Status.valueOf.
        intent.putExtra("com.sollefen.dosendev.extra.STATUS", status.name());
        intent.putExtra("com.sollefen.dosendev.extra.FILE", fromUri);
        this.sendBroadcast(intent);
    }

    /**
     * Used for both loader and saver cancellations, so the action alone does not say which one was
     * cancelled.
     */
    final void broadcastCancelled(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.extra.FROM_URI", fromUri);
        intent.putExtra("com.sollefen.dosendev.extra.TO_PATH", toPath);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.extra.FROM_URI", fromUri);
        intent.putExtra("com.sollefen.dosendev.extra.TO_PATH", toPath);
        intent.putExtra("com.sollefen.dosendev.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(intent);
    }

    final void broadcastLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.sollefen.dosendev.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sollefen.dosendev.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    /**
     * Turns FileDownloader broadcasts into status changes and AudioCache broadcasts. It ignores
     * URIs the current map does not contain, such as items from a cache file that was switched out
     * during the download.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            String fromUri;
            boolean autoplay;
            String toPath;
            String message;

            if ("com.sollefen.dosendev.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                fromUri = intent.getStringExtra("com.sollefen.dosendev.extra.FROM_URI");
                if (fromUri != null &&
                        fromUri.length() > 0 &&
                        AudioCacheService.this.cache.contains(fromUri)) {

                    toPath = intent.getStringExtra("com.sollefen.dosendev.extra.TO_PATH");
                    AudioCacheService.this.cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                    AudioCacheService.this.broadcastDownloading(fromUri, toPath);
                }
            }

            // A finished download marks the item saved and sets it to DOWNLOADED, and the AUTOPLAY
            // flag from the request is passed on.
            if ("com.sollefen.dosendev.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                fromUri = intent.getStringExtra("com.sollefen.dosendev.extra.FROM_URI");
                if (fromUri != null &&
                        fromUri.length() > 0 &&
                        AudioCacheService.this.cache.contains(fromUri)) {

                    toPath = intent.getStringExtra("com.sollefen.dosendev.extra.TO_PATH");
                    AudioCacheService.this.cache.setSaved(fromUri, true);
                    AudioCacheService.this.cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
                    autoplay = intent.getBooleanExtra("com.sollefen.dosendev.extra.AUTOPLAY", false);
                    AudioCacheService.this.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            } else if ("com.sollefen.dosendev.FileDownloader.broadcast.CANCELLED".equals(action)) {
                fromUri = intent.getStringExtra("com.sollefen.dosendev.extra.FROM_URI");
                if (fromUri != null &&
                        fromUri.length() > 0 &&
                        AudioCacheService.this.cache.contains(fromUri)) {

                    AudioCacheService.this.cache.setStatus(fromUri, CacheItem.Status.CANCELLED);
                }
            } else if ("com.sollefen.dosendev.FileDownloader.broadcast.ERROR".equals(action)) {
                fromUri = intent.getStringExtra("com.sollefen.dosendev.extra.FROM_URI");
                if (fromUri != null &&
                        fromUri.length() > 0 &&
                        AudioCacheService.this.cache.contains(fromUri)) {

                    // An error that has a message is reported with the URI and that message;
                    // without one, the plain ERROR broadcast is sent.
                    AudioCacheService.this.cache.setStatus(fromUri, CacheItem.Status.ERROR);
                    message = intent.getStringExtra("com.sollefen.dosendev.extra.ERROR_MESSAGE");
                    if (message != null &&
                            message.length() > 0) {

                        AudioCacheService.this.broadcastError(fromUri, message);
                    } else {
                        AudioCacheService.this.broadcastError();
                    }
                }
            }
        }
    }

    /**
     * Handles the results of loads started by loadCache and accepts only those for the file
     * currently being loaded.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.sollefen.dosendev.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String file = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
                // Results for any other name are dropped. For example, if a.dat is loading and
                // b.dat is then requested, loadingFileName becomes b.dat and a late LOADED for
                // a.dat is ignored.
                if (file != null &&
                        file.equals(AudioCacheService.this.loadingFileName)) {

                    AudioCacheService.this.cacheFileName = file;
                    // The loaded map replaces the current one outright. cacheFileName is updated
                    // too, so a later switch saves back to the file this map came from.
                    AudioCacheService.this.cache = (AudioCacheMap) intent.getParcelableExtra("com.sollefen.dosendev.extra.AUDIO_CACHE");
                    if (file.equals(AudioCacheService.this.pendingFileName)) {
                        AudioCacheService.this.pendingFileName = "";
                    }
                    // The same forwarding listener that onCreate attached to the previous map is
                    // attached to the new one.
                    AudioCacheService.this.cache.setListener(new StatusListener() {
                        @Override
                        public void onStatusChanged(final String fromUri, final CacheItem.Status status) {
                            AudioCacheService.this.broadcastStatus(fromUri, status);
                            if (listener != null) {
                                listener.onStatusChanged(fromUri, status);
                            }
                        }
                    });
                    AudioCacheService.this.broadcastLoaded(file);
                    AudioCacheService.this.loading = false;
                    AudioCacheService.this.loadingFileName = "";
                }
            } else if ("com.sollefen.dosendev.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String file = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
                if (file != null &&
                        file.equals(AudioCacheService.this.loadingFileName)) {

                    AudioCacheService.this.broadcastCancelled(file);
                    AudioCacheService.this.loading = false;
                    AudioCacheService.this.loadingFileName = "";
                }
            } else if ("com.sollefen.dosendev.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String file = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
                if (file != null &&
                        file.equals(AudioCacheService.this.loadingFileName)) {

                    // A failed load keeps the previous map and cacheFileName.
                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.loading = false;
                    AudioCacheService.this.loadingFileName = "";
                }
            }
        }
    }

    /**
     * Handles the results of saves started by saveCache and starts any waiting switch once the
     * current save is finished.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.sollefen.dosendev.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String file = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
                if (file != null &&
                        file.equals(AudioCacheService.this.savingFileName)) {

                    AudioCacheService.this.broadcastSaved(file);
                    AudioCacheService.this.saving = false;
                    AudioCacheService.this.savingFileName = "";

                    // A waiting switch goes ahead on SAVED, CANCELLED or ERROR alike, so a failed
                    // save does not block loading the next file.
                    if (AudioCacheService.this.pendingFileName != null &&
                            AudioCacheService.this.pendingFileName.length() > 0) {

                        AudioCacheService.this.loadCache(AudioCacheService.this.pendingFileName);
                        AudioCacheService.this.pendingFileName = "";
                    }
                }
            } else if ("com.sollefen.dosendev.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String file = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
                if (file != null &&
                        file.equals(AudioCacheService.this.savingFileName)) {

                    AudioCacheService.this.broadcastCancelled(file);
                    AudioCacheService.this.saving = false;
                    AudioCacheService.this.savingFileName = "";

                    if (AudioCacheService.this.pendingFileName != null &&
                            AudioCacheService.this.pendingFileName.length() > 0) {

                        AudioCacheService.this.loadCache(AudioCacheService.this.pendingFileName);
                        AudioCacheService.this.pendingFileName = "";
                    }
                }
            } else if ("com.sollefen.dosendev.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String file = intent.getStringExtra("com.sollefen.dosendev.extra.FILENAME");
                if (file != null &&
                        file.equals(AudioCacheService.this.savingFileName)) {

                    AudioCacheService.this.broadcastError();
                    AudioCacheService.this.saving = false;
                    AudioCacheService.this.savingFileName = "";

                    if (AudioCacheService.this.pendingFileName != null &&
                            AudioCacheService.this.pendingFileName.length() > 0) {

                        AudioCacheService.this.loadCache(AudioCacheService.this.pendingFileName);
                        AudioCacheService.this.pendingFileName = "";
                    }
                }
            }
        }
    }
}
