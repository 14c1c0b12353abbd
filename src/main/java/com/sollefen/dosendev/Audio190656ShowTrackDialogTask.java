/*
 * Fallback Runnable that processDownloadResult builds for one item. It releases the request,
 * blanks artist, album, year and comment, and copies title and url from the item. It then pushes
 * them with refreshTrackViews, sets detailsLoaded and shows dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190656ShowTrackDialogTask implements Runnable {
	
	final Audio190656 audio;
	final AudioItem item;
	
	Audio190656ShowTrackDialogTask(Audio190656 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	/**
	 * This fallback fills in only the item title and URL. Unlike the details listener, it
	 * drops the info dialog before setting the fields.
	 */
	@Override
	public final void run() {			
		// dismiss the track info progress dialog
		audio.removeDialog(3);
		Audio190656.cancelTrackInfoRequest(audio);
		Audio190656.resetTrackInfoDialog(audio);	      
		audio.title = item.title;
		audio.artist = "";
		audio.album = "";				
		audio.year = "";
		audio.comment = "";
		audio.url = item.url;				
		Audio190656.refreshTrackViews(audio);
		// Set only after refreshTrackViews has pushed the new values.
		audio.detailsLoaded = true;
		// show the track info dialog
		audio.showDialog(2);		
	}
}
