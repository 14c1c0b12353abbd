package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190658$19 implements Runnable {
	final Audio190658 this$0;

	Audio190658$19(Audio190658 audio190658) {
		this$0 = audio190658;
	}

	/**
	 * Removes dialog 3 and shows a long toast instead of the info dialog.
	 */
	@Override
	public final void run() {
			this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
