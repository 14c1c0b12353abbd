/*
 * Removes dialog 3 from Audio190654 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.sollefen.dosendev;

import android.widget.Toast;

/** Same as TrackErrorRunnable, for Audio190654. */
final class TrackErrorRunnableAlt implements Runnable {
	final Audio190654 audio;

	TrackErrorRunnableAlt(Audio190654 audioRef) {
		audio = audioRef;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
