/*
 * onCreate builds the list and playback controls, registers two receivers and starts and binds
 * AudioCacheService. It then opens the playlist, and the manager's broadcasts decide whether to
 * show it or expand it from the arrays. Track info is a round trip: requestTrackInfo shows dialog
 * 3 and starts a Downloader with the subclass's listener, which hands the result back to
 * onTrackInfoResult. That method runs one of the subclass's three callbacks on the main thread.
 * The callbacks fill trackInfo through setTrackInfo and drop dialog 2, so showDialog(2) builds it
 * from those six strings. The bound cache, when present, supplies row status, menu actions and
 * local files for playback.
 */
package com.sollefen.dosendev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

/**
 * One audio section: its playlist, got from its own playlist manager (loaded from the saved file,
 * or expanded from the section's four string-arrays and saved), listed with each track's cache
 * status; playback through AudioService, track info in dialog 2, and the offline cache through
 * AudioCacheService. Each AudioNNNNNN adds only its own ids and the members its helpers use.
 */
public abstract class AudioActivity extends ActionBarListActivity {
	/**
	 * Every section switches the bound cache to this one file name, so all sections share one
	 * cache.
	 */
	static final String CACHE_FILENAME = "com.sollefen.dosendev_cache.dat";
	/**
	 * Prefix of the extra keys in the LOAD and EXPAND intents sent to managerClass.
	 */
	private static final String EXTRA_PREFIX = "com.sollefen.dosendev.PlaylistManager.extra.";
	/**
	 * Prefix for the cache service's START action and for the cache broadcasts that audioReceiver
	 * takes.
	 */
	private static final String CACHE_PREFIX = "com.sollefen.dosendev.AudioCache.";
	/**
	 * Context-menu item ids that onContextItemSelected switches on.
	 */
	private static final int MENU_TRACK_INFO = 1;
	private static final int MENU_DOWNLOAD = 2;
	private static final int MENU_CANCEL_DOWNLOAD = 3;
	private static final int MENU_DELETE = 4;

	/**
	 * For section "190663", managerPrefix gives
	 * "com.sollefen.dosendev.Audio190663.PlaylistManager." and playlistFilename gives
	 * "Audio190663.playlist".
	 */
	private final String sectionId;
	private final Class<? extends Service> managerClass;
	private final int titleId;
	/**
	 * String-array resource ids sent with the EXPAND action.
	 */
	private final int filesId;
	private final int titlesId;
	private final int descriptionsId;
	private final int trackTypesId;

	/**
	 * Holds the tracks currently shown; findTrack searches it, and every cache broadcast redraws
	 * it.
	 */
	private ArrayAdapter<AudioItem> tracks;
	private Button playPause;
	private TextView nowPlaying;
	/**
	 * Mirrors AudioService: it is read once in onCreate and then updated by STATE_CHANGED
	 * broadcasts.
	 */
	private AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
	private AudioItem playingItem;
	/**
	 * Null until cacheConnection binds and again after it disconnects; the cache menu actions are
	 * only added while it is non-null.
	 */
	private AudioCacheService cache;
	private Downloader trackInfoRequest;
	/**
	 * Holds six nulls until the first setTrackInfo; dialog 2 reads index 0 as its title and
	 * indexes 1 to 5 as its message.
	 */
	private String[] trackInfo = new String[6];

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions are matched by suffix because each one carries the section's manager prefix.
			// ERROR is the only other registered action, so it ends in the toast branch.
			if (action.endsWith("PLAYLIST_NOT_LOADED")) {
				expandPlaylist();
			} else if (action.endsWith("PLAYLIST_LOADED") || action.endsWith("PLAYLIST_EXPANDED")) {
				// The playlist is read from the manager, not from the broadcast.
				showPlaylist(getManagerPlaylist());
			} else {
				Toast.makeText(AudioActivity.this, R.string.unable_to_load_playlist, Toast.LENGTH_LONG).show();
			}
		}
	};

	private final BroadcastReceiver audioReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// STATE_CHANGED returns early without redrawing the list; every cache broadcast falls
			// through to notifyDataSetChanged so the status column follows the cache.
			if ("com.sollefen.dosendev.broadcast.STATE_CHANGED".equals(action)) {
				playbackState = AudioService.PlaybackState.valueOf(intent.getStringExtra("com.sollefen.dosendev.extra.STATE"));
				playingItem = intent.getParcelableExtra("com.sollefen.dosendev.extra.CURRENT_ITEM");
				updatePlaybackControls();
				return;
			}
			// A finished or already-cached download flagged AUTOPLAY plays its track, found by URL
			// among the shown tracks; play then picks the cached file.
			if ((action.endsWith("DOWNLOADED") || action.endsWith("ALREADY_IN_CACHE"))
					&& intent.getBooleanExtra("com.sollefen.dosendev.extra.AUTOPLAY", false)) {
				AudioItem item = findTrack(intent.getStringExtra("com.sollefen.dosendev.extra.FROM_URI"));
				if (item != null) {
					play(item);
				}
			}
			tracks.notifyDataSetChanged();
		}
	};

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Once bound, switching to CACHE_FILENAME and redrawing makes the cache status appear
			// in rows that were blank until now.
			cache = ((ServiceBinder<AudioCacheService>) binder).getService();
			cache.switchCache(CACHE_FILENAME);
			tracks.notifyDataSetChanged();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cache = null;
		}
	};

	protected AudioActivity(String sectionId, Class<? extends Service> managerClass, int titleId,
			int filesId, int titlesId, int descriptionsId, int trackTypesId) {
		this.sectionId = sectionId;
		this.managerClass = managerClass;
		this.titleId = titleId;
		this.filesId = filesId;
		this.titlesId = titlesId;
		this.descriptionsId = descriptionsId;
		this.trackTypesId = trackTypesId;
	}

	/** The manager's current playlist. */
	abstract Playlist getManagerPlaylist();

	abstract void setManagerPlaylist(Playlist playlist);

	/** Whether the manager is loading or expanding. */
	abstract boolean isManagerBusy();

	/** The section's own listener for a track-info download. */
	abstract Downloader.DownloadListener newTrackInfoListener(AudioItem item);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);
		setTitle(titleId);
		// getView sets all three texts itself and asks cacheStatusText on every redraw, so
		// notifyDataSetChanged is how cache changes reach the rows.
		tracks = new ArrayAdapter<AudioItem>(this, R.layout.audio_row, R.id.title) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				AudioItem item = getItem(position);
				((TextView) row.findViewById(R.id.title)).setText(item.title);
				((TextView) row.findViewById(R.id.description)).setText(item.description);
				((TextView) row.findViewById(R.id.cache_status)).setText(cacheStatusText(item));
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(tracks);
		list.setOnItemClickListener(this);
		registerForContextMenu(list);
		playPause = (Button) findViewById(R.id.play_pause);
		nowPlaying = (TextView) findViewById(R.id.now_playing);
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pauses while playing and resumes otherwise; updatePlaybackControls only enables
				// the button when playing or paused.
				String action = playbackState == AudioService.PlaybackState.Playing
						? AudioService.ACTION_PAUSE : AudioService.ACTION_RESUME;
				startService(new Intent(AudioActivity.this, AudioService.class).setAction(action));
			}
		});
		// Seeded from AudioService so the controls are right before any STATE_CHANGED broadcast
		// arrives.
		playbackState = AudioService.getState();
		playingItem = AudioService.getCurrentItem();
		updatePlaybackControls();

		IntentFilter playlistFilter = new IntentFilter();
		// For section 190663 the first action is
		// com.sollefen.dosendev.Audio190663.PlaylistManager.broadcast.PLAYLIST_LOADED.
		for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
			playlistFilter.addAction(managerPrefix() + "broadcast." + name);
		}
		playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(playlistReceiver, playlistFilter);
		IntentFilter audioFilter = new IntentFilter("com.sollefen.dosendev.broadcast.STATE_CHANGED");
		for (String name : new String[]{"STATUS_CHANGE", "LOADED", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED"}) {
			audioFilter.addAction(CACHE_PREFIX + "broadcast." + name);
		}
		audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(audioReceiver, audioFilter);

		Intent cacheIntent = new Intent(this, AudioCacheService.class);
		// The START action goes to the service as a started command; the bind that follows gives
		// this activity the AudioCacheService object through cacheConnection.
		startService(new Intent(cacheIntent).setAction(CACHE_PREFIX + "action.START"));
		bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);

		// Done last, after the playlist receiver is registered, so the broadcast that answers a
		// LOAD request cannot be missed.
		openPlaylist();
	}

	@Override
	protected void onDestroy() {
		// Leaving while the manager works stops it.
		if (isManagerBusy()) {
			startService(managerIntent("CANCEL"));
		}
		// Undoes the receivers and the binding made in onCreate.
		unregisterReceiver(playlistReceiver);
		unregisterReceiver(audioReceiver);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	private String managerPrefix() {
		return "com.sollefen.dosendev.Audio" + sectionId + ".PlaylistManager.";
	}

	private Intent managerIntent(String action) {
		// Explicit intent to managerClass; the null is the data URI.
		return new Intent(managerPrefix() + "action." + action, null, this, managerClass);
	}

	private String playlistFilename() {
		return "Audio" + sectionId + ".playlist";
	}

	/**
	 * Shows the manager's playlist when it has one, waits for its broadcast while it loads or
	 * expands, and else asks it to load the saved file.
	 */
	private void openPlaylist() {
		Playlist playlist = getManagerPlaylist();
		// A non-null playlist with no tracks counts as missing. When the manager is busy nothing
		// is sent, and its later broadcast shows the playlist.
		if (playlist != null && !playlist.tracks.isEmpty()) {
			showPlaylist(playlist);
		} else if (!isManagerBusy()) {
			startService(managerIntent("LOAD").putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename()));
		}
	}

	/** No saved playlist, or a stale one: a new playlist is built from the section's arrays and saved. */
	private void expandPlaylist() {
		Playlist playlist = new Playlist("Audio" + sectionId, getString(titleId));
		// Every section takes its artwork URL from the same string resource.
		playlist.artworkUrl = getString(R.string.playlist_artwork);
		setManagerPlaylist(playlist);
		startService(managerIntent("EXPAND")
				.putExtra(EXTRA_PREFIX + "FILES_RES_ID", filesId)
				.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", titlesId)
				.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", descriptionsId)
				.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", trackTypesId)
				.putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename())
				.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true));
	}

	private void showPlaylist(Playlist playlist) {
		// A null playlist leaves the list as it was.
		if (playlist == null) {
			return;
		}
		// Clearing first makes the new playlist replace the old rows instead of adding to them.
		tracks.clear();
		tracks.addAll(playlist.tracks);
		// The bundled artwork shows while the URL loads and stays if it fails.
		Glide.with(this).load(playlist.artworkUrl).placeholder(R.drawable.playlist_artwork)
				.error(R.drawable.playlist_artwork).into((ImageView) findViewById(R.id.artwork));
	}

	private AudioItem findTrack(String url) {
		// Linear search by exact URL: the first match wins, and null is returned for a cache
		// broadcast whose URL this section does not list.
		for (int i = 0; i < tracks.getCount(); i++) {
			if (tracks.getItem(i).url.equals(url)) {
				return tracks.getItem(i);
			}
		}
		return null;
	}

	private String cacheStatusText(AudioItem item) {
		// Before the cache binds, every row shows a blank status.
		if (cache == null) {
			return "";
		}
		if (cache.isCached(item.url)) {
			return getString(R.string.cached);
		}
		CacheItem.Status status = cache.getStatus(item.url);
		// Queued and downloading both show the downloading text; any other uncached status shows
		// nothing.
		return status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING
				? getString(R.string.downloading) : "";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		play(tracks.getItem(position));
	}

	/** Plays the track, from its cached file when it has one. */
	void play(AudioItem item) {
		// A cached track plays from its file path; without a bound cache it always streams from
		// item.url.
		String location = cache != null && cache.isCached(item.url) ? cache.getFilePath(item.url) : item.url;
		startService(new Intent(this, AudioService.class).setAction(AudioService.ACTION_PLAY)
				.putExtra(AudioService.EXTRA_ITEM, item)
				.putExtra(AudioService.EXTRA_LOCATION, location));
	}

	private void updatePlaybackControls() {
		boolean playing = playbackState == AudioService.PlaybackState.Playing;
		playPause.setText(playing ? R.string.pause : R.string.play);
		// The button works only while playing or paused. After an error, the now-playing line
		// shows the unable_to_play text with the title.
		playPause.setEnabled(playing || playbackState == AudioService.PlaybackState.Paused);
		if (playingItem == null) {
			nowPlaying.setText("");
		} else if (playbackState == AudioService.PlaybackState.Error) {
			nowPlaying.setText(getString(R.string.unable_to_play, playingItem.title));
		} else {
			nowPlaying.setText(playingItem.title);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AudioItem item = tracks.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		menu.setHeaderTitle(item.title);
		// Track info is always offered. At most one cache action follows, and only with a bound
		// cache: delete if cached, cancel while downloading, download unless already queued.
		menu.add(0, MENU_TRACK_INFO, 0, R.string.track_info);
		if (cache == null) {
			return;
		}
		CacheItem.Status status = cache.getStatus(item.url);
		if (cache.isCached(item.url)) {
			menu.add(0, MENU_DELETE, 0, R.string.delete);
		} else if (status == CacheItem.Status.DOWNLOADING) {
			menu.add(0, MENU_CANCEL_DOWNLOAD, 0, R.string.cancel_download);
		} else if (status != CacheItem.Status.QUEUED) {
			menu.add(0, MENU_DOWNLOAD, 0, R.string.download);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		AudioItem item = tracks.getItem(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
		switch (menuItem.getItemId()) {
			case MENU_TRACK_INFO:
				requestTrackInfo(item);
				// Track info returns before the redraw; the three cache actions redraw so the
				// status column changes at once.
				return true;
			case MENU_DOWNLOAD:
				cache.download(item.url, false, false);
				break;
			case MENU_CANCEL_DOWNLOAD:
				cache.cancelDownload(item.url);
				break;
			case MENU_DELETE:
				cache.deleteItem(item.url);
				break;
			default:
				return super.onContextItemSelected(menuItem);
		}
		tracks.notifyDataSetChanged();
		return true;
	}

	/** Dialog 3 shows while the start of the track's file is fetched for its tag. */
	void requestTrackInfo(AudioItem item) {
		// Shown before the download starts; the section's callbacks remove it when the result
		// arrives.
		showDialog(3);
		trackInfoRequest = new Downloader(item.url, newTrackInfoListener(item));
		trackInfoRequest.start();
	}

	/**
	 * The outcome of a track-info download, from the download's thread: the section's own
	 * details listener with the tag's details (null when the file has none), its no-data task, or
	 * its failure task, on the main thread.
	 */
	void onTrackInfoResult(DownloadResult result, final TrackDetailsListener detailsListener,
			Runnable noData, Runnable failed) {
		// Checked in order: failure first, then no data (null or zero bytes). Only then is the tag
		// parsed, still on the download's thread, before the switch to the main thread.
		if (result.failed) {
			runOnUiThread(failed);
		} else if (result.data == null || result.data.length == 0) {
			runOnUiThread(noData);
		} else {
			final TrackDetails details = TrackDetails.read(result.data);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					detailsListener.onTrackDetails(details);
				}
			});
		}
	}

	/** Lets the finished track-info request go. */
	void releaseTrackInfoRequest() {
		// Only drops the reference; no Downloader method is called.
		trackInfoRequest = null;
	}

	/** The six fields that dialog 2 shows. */
	void setTrackInfo(String title, String artist, String album, String yearOrGenre, String comment,
			String descriptionOrUrl) {
		// A new array is built on each call. For section 190665 it holds title, artist, album,
		// genre, an empty comment and the URL.
		trackInfo = new String[]{title, artist, album, yearOrGenre, comment, descriptionOrUrl};
	}

	/** Drops dialog 2 so that showDialog(2) builds it anew from the fields. */
	void dropTrackInfoDialog() {
		removeDialog(2);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 3 is a plain progress dialog. Dialog 2 reads trackInfo once, at creation, which
		// is why the callbacks remove it before each showDialog(2).
		if (id == 3) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			return dialog;
		}
		if (id == 2) {
			return new AlertDialog.Builder(this)
					.setTitle(trackInfo[0])
					.setMessage(getString(R.string.track_info_fields, trackInfo[1], trackInfo[2], trackInfo[3],
							trackInfo[4], trackInfo[5]))
					.setPositiveButton(android.R.string.ok, null)
					.create();
		}
		return super.onCreateDialog(id);
	}
}
