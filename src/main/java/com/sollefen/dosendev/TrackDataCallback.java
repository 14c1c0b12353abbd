package com.sollefen.dosendev;

/** Fills the player's track fields from the fetched track details
 * and shows the track info dialog.
 */
final class TrackDataCallback implements TrackDetailsListener {
	final Audio190653 audio;
	final AudioItem item;

	TrackDataCallback(Audio190653 audioRef, AudioItem itemRef) {
		audio = audioRef;
		item = itemRef;
	}

	@Override
	public final void onTrackDetails(TrackDetails data) {
		audio.removeDialog(3);
		Audio190653.resetTrackState(audio);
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
		Audio190653.applyTrackFields(audio);
		// Set after the fields are applied and before resetTrackInfoDialog runs.
		audio.trackLoaded = true;
		Audio190653.resetTrackInfoDialog(audio);
		audio.showDialog(2);
	}
}
