package com.sollefen.dosendev;

/** Same as TrackReloadRunnable, for Audio190654. */
final class TrackReloadRunnableAlt implements Runnable {
	final Audio190654 audio;
	final AudioItem item;

	TrackReloadRunnableAlt(Audio190654 audioRef, AudioItem itemRef) {
		audio = audioRef;
		item = itemRef;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio190654.resetTrackState(audio);
		// Here resetTrackInfoDialog runs before the fields are filled and before trackLoaded is set,
		// unlike the details callback.
		Audio190654.resetTrackInfoDialog(audio);
		audio.title = item.title;
		audio.artist = "";
		audio.album = "";
		audio.genre = "";
		audio.note = "";
		audio.url = item.url;
		Audio190654.applyTrackFields(audio);
		audio.trackLoaded = true;
		audio.showDialog(2);
	}
}
