/*
 * Fallback Runnable built by Audio190658.onTrackInfoLoaded. It clears dialog 3 and the pending
 * request and resets the info dialog before writing the info* fields, then pushes them with
 * updateTrackInfo and shows dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190658ShowTrackDialogTask implements Runnable {
    final Audio190658 audio;

    final AudioItem item;

	Audio190658ShowTrackDialogTask(Audio190658 audio190658, AudioItem audioitem)
    {
        audio = audio190658;
        item = audioitem;
    }
	
	/**
	 * This fallback ends in the same state as Audio190658TrackDetailsListener with null details:
	 * only title and URL come from the item, and dialog 2 is shown.
	 */
	@Override
	public final void run() {
			audio.removeDialog(3);
			Audio190658.cancelTrackInfoRequest(audio);
			// The reset comes before the fields are written here, whereas the details listener
			// resets after updateTrackInfo.
			Audio190658.resetTrackInfoDialog(audio);
			audio.infoTitle = item.title;
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoGenre = "";
			audio.infoComment = "";
			audio.infoLocation = item.url;
			Audio190658.updateTrackInfo(audio);
			audio.trackInfoShown = true;
			audio.showDialog(2);
	}
}
