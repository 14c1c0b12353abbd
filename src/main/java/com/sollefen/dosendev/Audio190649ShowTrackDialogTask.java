/*
 * Fallback Runnable given to onTrackInfoResult: it closes dialog 3, releases the pending request
 * and resets the info dialog. It then fills the activity's fields from the item alone, keeping
 * only title and description, and shows dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190649ShowTrackDialogTask implements Runnable {
	final Audio190649 activity;
	final AudioItem item;

	Audio190649ShowTrackDialogTask(Audio190649 audio190649, AudioItem audioItem) {
		this.activity = audio190649;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Audio190649.cancelTrackInfoRequest(this.activity);
		// Unlike the details listener, the dialog is reset before the fields are filled.
		Audio190649.resetTrackInfoDialog(this.activity);
		// Artist, album, year and comment are blanked so nothing from an earlier track remains.
		this.activity.trackTitle = this.item.title;
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackYear = "";
		this.activity.trackComment = "";
		this.activity.trackDescription = this.item.description;
		Audio190649.updateTrackInfo(this.activity);
		this.activity.trackInfoReady = true;
		this.activity.showDialog(2);
	}
}
