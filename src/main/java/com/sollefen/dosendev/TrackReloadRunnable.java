package com.sollefen.dosendev;

/** Shows the track info dialog with only the item's title and url. */
final class TrackReloadRunnable implements Runnable {
	final Audio190653 audio;
	final AudioItem item;

	TrackReloadRunnable(Audio190653 audioRef, AudioItem itemRef) {
		audio = audioRef;
		item = itemRef;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio190653.resetTrackState(audio);
		// Here resetTrackInfoDialog runs before the fields are filled and before trackLoaded is set,
		// unlike the details callback.
		Audio190653.resetTrackInfoDialog(audio);
		audio.title = item.title;
		audio.artist = "";
		audio.album = "";
		audio.genre = "";
		audio.note = "";
		audio.url = item.url;
		Audio190653.applyTrackFields(audio);
		audio.trackLoaded = true;
		audio.showDialog(2);
	}
}
