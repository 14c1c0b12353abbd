/*
 * A Runnable that shows basic info for one track with no extra details. It removes dialog 3,
 * clears the track state, copies title and URL from the AudioItem with the other fields blank,
 * marks the data loaded and shows dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190663ShowTrackDialogTask implements Runnable {
		private final Audio190663 audio;
		private final AudioItem item;
		Audio190663ShowTrackDialogTask(final Audio190663 audio, final AudioItem item) {
			this.audio = audio;
			this.item = item;
		}
		@Override
		public final void run() {
			audio.removeDialog(3);
			Audio190663.clearTrackState(audio);
			Audio190663.resetTrackInfoDialog(audio);
			audio.title = item.title;
			audio.artist = "";
			audio.album = "";
			audio.genre = "";
			audio.summary = "";
			audio.url = item.url;
			Audio190663.refreshTrackView(audio);
			audio.dataLoaded = true;
			audio.showDialog(2);
		}
	}
