package com.sollefen.dosendev;

import android.widget.Toast;

/** Reports that the track info could not be obtained. */
final class TrackErrorRunnable implements Runnable {
	final Audio190653 audio;

	TrackErrorRunnable(Audio190653 audioRef) {
		audio = audioRef;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed on failure too, before the toast is shown.
		audio.removeDialog(3);
		Toast.makeText(audio,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
