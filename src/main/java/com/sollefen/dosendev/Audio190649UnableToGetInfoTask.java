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
		// 1 is Toast.LENGTH_LONG; dialog 3 is removed first.
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1)
				.show();
	}
}
