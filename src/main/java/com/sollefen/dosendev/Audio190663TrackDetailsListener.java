/*
 * Callback that fills the track fields from fetched TrackDetails and then shows dialog 2 again.
 * When the details are null, artist, album and genre fall back to blanks.
 */
package com.sollefen.dosendev;

final class Audio190663TrackDetailsListener implements TrackDetailsListener {
		private final Audio190663 audio;
		private final AudioItem item;
		Audio190663TrackDetailsListener(final Audio190663 audio, final AudioItem item) {
			this.audio = audio;
			this.item = item;
		}
		@Override
		public final void onTrackDetails(final TrackDetails item) {
			audio.removeDialog(3);
			Audio190663.clearTrackState(audio);
			// Title and URL come from the AudioItem stored in the field (this.item), not from the
			// parameter of the same name.
			audio.title = this.item.title;
			if (null != item) {
				audio.artist = item.artist;
				audio.album = item.album;
				audio.genre = item.genre;
			} else {
				audio.artist = "";
				audio.album = "";
				audio.genre = "";
			}
			audio.summary = "";
			audio.url = this.item.url;
			Audio190663.refreshTrackView(audio);
			// Set before dialog 2 is dropped and opened anew, so the dialog sees loaded data.
			audio.dataLoaded = true;
			Audio190663.resetTrackInfoDialog(audio);
			audio.showDialog(2);
		}
	}
