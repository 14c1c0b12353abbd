package com.sollefen.dosendev;

/** Same as TrackDataCallback, for Audio190654. */
final class TrackDataCallbackAlt implements TrackDetailsListener {
	final Audio190654 audio;
	final AudioItem item;

	TrackDataCallbackAlt(Audio190654 audioRef, AudioItem itemRef) {
		audio = audioRef;
		item = itemRef;
	}

	@Override
	public final void onTrackDetails(TrackDetails data) {
		audio.removeDialog(3);
		Audio190654.resetTrackState(audio);
		audio.title = item.title;
		// Null details still open the track info dialog, with artist, album and genre left empty.
		if (data != null) {
			audio.artist = data.artist;
			audio.album = data.album;
			audio.genre = data.genre;
		} else {
			audio.artist = "";
			audio.album = "";
			audio.genre = "";
		}
		audio.note = "";
		audio.url = item.url;
		Audio190654.applyTrackFields(audio);
		// Set after the fields are applied and before resetTrackInfoDialog runs.
		audio.trackLoaded = true;
		Audio190654.resetTrackInfoDialog(audio);
		audio.showDialog(2);
	}

}
