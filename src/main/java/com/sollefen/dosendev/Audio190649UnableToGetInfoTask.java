/*
 * Failure Runnable given to onTrackInfoResult. It removes dialog 3 and shows a long toast, leaving
 * the track fields, trackInfoReady and the pending request as they are.
 */
package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190649UnableToGetInfoTask implements Runnable {
	final Audio190649 activity;

	Audio190649UnableToGetInfoTask(Audio190649 audio190649) {
		this.activity = audio190649;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
