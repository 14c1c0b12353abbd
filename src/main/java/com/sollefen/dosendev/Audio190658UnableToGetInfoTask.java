/*
 * Failure Runnable built per request by Audio190658.onTrackInfoLoaded; the info* fields and
 * trackInfoShown stay unchanged.
 */
package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190658UnableToGetInfoTask implements Runnable {
	final Audio190658 audio;

	Audio190658UnableToGetInfoTask(Audio190658 audio190658) {
		audio = audio190658;
	}

	/**
	 * Removes dialog 3 and shows a long toast instead of the info dialog.
	 */
	@Override
	public final void run() {
			audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
