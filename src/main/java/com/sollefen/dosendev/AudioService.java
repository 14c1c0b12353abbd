/*
 * Plays one track at a time in a started service. PLAY builds a fresh MediaPlayer, prepares it
 * asynchronously and starts it once prepared, while PAUSE, RESUME and STOP act on that player.
 * Every transition goes through setState, which updates the static state and broadcasts it with
 * the current item, so screens can both query the statics and listen. The completion and error
 * callbacks release the player themselves, so every path that ends playback leaves player null.
 */
package com.sollefen.dosendev;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Started service that plays one AudioItem with a MediaPlayer. Every state change is sent as a
 * STATE_CHANGED broadcast carrying the state name and the item.
 */
public class AudioService extends Service {
	public static final String ACTION_PLAY = "com.sollefen.dosendev.action.PLAY";
	public static final String ACTION_PAUSE = "com.sollefen.dosendev.action.PAUSE";
	public static final String ACTION_RESUME = "com.sollefen.dosendev.action.RESUME";
	public static final String ACTION_STOP = "com.sollefen.dosendev.action.STOP";
	public static final String EXTRA_ITEM = "com.sollefen.dosendev.extra.ITEM";
	// A cached file path or else the track's URL; the item's url is used when it is absent.
	public static final String EXTRA_LOCATION = "com.sollefen.dosendev.extra.LOCATION";

	public enum PlaybackState {
		Stopped, Preparing, Playing, Paused, Error
	}

	// Kept static so that a screen opened later can show what plays.
	private static PlaybackState state = PlaybackState.Stopped;
	private static AudioItem currentItem;

	private MediaPlayer player;

	public static PlaybackState getState() {
		return state;
	}

	public static AudioItem getCurrentItem() {
		return currentItem;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A new service holds no player, whatever an earlier one left in the statics.
		state = PlaybackState.Stopped;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action, which falls through every branch and does nothing.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			AudioItem item = intent.getParcelableExtra(EXTRA_ITEM);
			String location = intent.getStringExtra(EXTRA_LOCATION);
			play(item, location != null ? location : item.url);
		} else if (ACTION_PAUSE.equals(action)) {
			// Only a playing track is paused; otherwise nothing is sent, which the ad helper
			// relies on.
			if (state == PlaybackState.Playing) {
				// The state check guarantees a player here, since Playing is only set while a live
				// player exists.
				player.pause();
				setState(PlaybackState.Paused);
			}
		} else if (ACTION_RESUME.equals(action)) {
			if (state == PlaybackState.Paused) {
				player.start();
				setState(PlaybackState.Playing);
			}
		} else if (ACTION_STOP.equals(action)) {
			release();
			setState(PlaybackState.Stopped);
			stopSelf();
		}
		// START_NOT_STICKY keeps the system from recreating the service with a null intent after
		// it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// A player still held when the service goes is let go, and the screens told it stopped.
		if (player != null) {
			release();
			setState(PlaybackState.Stopped);
		}
	}

	/**
	 * Replaces whatever plays with the item. A location that can't be prepared ends in Error.
	 */
	private void play(AudioItem item, String location) {
		// Dropping the old player first means a new PLAY replaces the running track instead of
		// overlapping it.
		release();
		currentItem = item;
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				setState(PlaybackState.Playing);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
				setState(PlaybackState.Stopped);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				release();
				setState(PlaybackState.Error);
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(location);
		} catch (Exception e) {
			release();
			// setDataSource rejects a bad path or URL synchronously, so Preparing is never
			// broadcast for it.
			setState(PlaybackState.Error);
			return;
		}
		// Preparing is broadcast before prepareAsync so receivers know a load is under way;
		// onPrepared later moves the state to Playing.
		setState(PlaybackState.Preparing);
		player.prepareAsync();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlaybackState newState) {
		state = newState;
		Intent intent = new Intent("com.sollefen.dosendev.broadcast.STATE_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.sollefen.dosendev.extra.STATE", newState.name());
		// currentItem is never cleared, so Stopped and Error broadcasts still name the last item
		// played.
		intent.putExtra("com.sollefen.dosendev.extra.CURRENT_ITEM", currentItem);
		sendBroadcast(intent);
	}
}
