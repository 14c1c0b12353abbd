/*
 * Details callback bound to one item by onTrackInfoLoaded. Title and location come from the item,
 * and artist, album and genre from TrackDetails. After updateTrackInfo pushes them, trackInfoShown
 * is set, the info dialog is reset and dialog 2 is shown.
 */
package com.sollefen.dosendev;

final class Audio190658TrackDetailsListener implements TrackDetailsListener {
    final Audio190658 audio;

    final AudioItem item;

    Audio190658TrackDetailsListener(Audio190658 audio190658, AudioItem audioitem)
    {
        audio = audio190658;
        item = audioitem;
    }

	/**
	 * With null details, artist, album and genre are blanked so values from an earlier track are
	 * not shown. Dialog 3 is removed before dialog 2 is shown.
	 */
	@Override
	public final void onTrackDetails(TrackDetails trackDetails) {
			audio.removeDialog(3);
			// The request is released first, before any field is written.
			Audio190658.cancelTrackInfoRequest(audio);
			audio.infoTitle = item.title;
			if (trackDetails != null) {
				audio.infoArtist = trackDetails.artist;
				audio.infoAlbum = trackDetails.album;
				audio.infoGenre = trackDetails.genre;
			}
			else {
				audio.infoArtist = "";
				audio.infoAlbum = "";
				audio.infoGenre = "";
			}
			// Always cleared, because TrackDetails supplies no comment here.
			audio.infoComment = "";
			audio.infoLocation = item.url;
			Audio190658.updateTrackInfo(audio);
			// Set after updateTrackInfo and before the info dialog is reset.
			audio.trackInfoShown = true;
			Audio190658.resetTrackInfoDialog(audio);
			audio.showDialog(2);
	}
}
