/*
 * Details callback made per item by processDownloadResult. It writes the Audio190656 fields from
 * TrackDetails and the item, pushes them through refreshTrackViews, and then resets and shows
 * dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190656TrackDetailsListener implements TrackDetailsListener {
	
	final Audio190656 audio;
	final AudioItem item;
	
	Audio190656TrackDetailsListener(Audio190656 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	/**
	 * Title and URL always come from the item. A null entry leaves artist, album and year
	 * empty, and the details dialog is shown either way.
	 */
	@Override
	public final void onTrackDetails (TrackDetails entry) {
		// dismiss the track info progress dialog
		audio.removeDialog(3);
		// The request is released before any field is written.
		Audio190656.cancelTrackInfoRequest(audio);				
		audio.title = item.title;
		
		if (entry!=null) {
			audio.artist = entry.artist;
			audio.album = entry.album;
			audio.year = entry.year;
		} else {
			audio.artist = "";
			audio.album = "";
			audio.year = "";
		}
		
		// TrackDetails is not read for the comment, which is always emptied.
		audio.comment = "";
		audio.url = item.url;				
		Audio190656.refreshTrackViews(audio);
		// Set after the views are refreshed and before the info dialog is dropped.
		audio.detailsLoaded = true;
		Audio190656.resetTrackInfoDialog(audio);
		// show the track info dialog
		audio.showDialog(2);
	}
}
