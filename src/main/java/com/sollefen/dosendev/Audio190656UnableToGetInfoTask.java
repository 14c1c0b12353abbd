/*
 * Failure Runnable built by processDownloadResult: it removes dialog 3 and shows a long
 * unable_to_get_track_info toast.
 */
package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190656UnableToGetInfoTask implements Runnable {
	
	final Audio190656 audio;
	
	Audio190656UnableToGetInfoTask(Audio190656 audio) {
		this.audio = audio;
	}
	
	/**
	 * Only dismisses the progress dialog and shows a toast; the track fields are left untouched.
	 */
	@Override
	public final void run() {
		// dismiss the track info progress dialog
		audio.removeDialog(3);
		// The activity serves as the Toast context.
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
