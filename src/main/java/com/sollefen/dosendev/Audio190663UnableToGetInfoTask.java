/*
 * A Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190663UnableToGetInfoTask implements Runnable {
		private final Audio190663 audio;
		Audio190663UnableToGetInfoTask(final Audio190663 audio) {
			this.audio = audio;
		}
		@Override
		public final void run() {
			audio.removeDialog(3);
			Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
