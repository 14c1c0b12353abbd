/*
 * Details callback handed to onTrackInfoResult for one item. It copies title and description from
 * the item and artist, album and year from TrackDetails, then pushes them with updateTrackInfo
 * before resetting and showing dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190649TrackDetailsListener implements TrackDetailsListener {
	final Audio190649 activity;
	final AudioItem item;

	Audio190649TrackDetailsListener(Audio190649 audio190649, AudioItem audioItem) {
		this.activity = audio190649;
		this.item = audioItem;
	}

	@Override
	public final void onTrackDetails(TrackDetails trackDetails) {
		// Dialog 3 is removed and the pending request cancelled before the fields are filled.
		this.activity.removeDialog(3);
		Audio190649.cancelTrackInfoRequest(this.activity);
		// Title and description always come from the item, never from the details.
		this.activity.trackTitle = this.item.title;
		// Null details blank artist, album and year, so values from an earlier track do not
		// remain.
		if (trackDetails != null) {
			this.activity.trackArtist = trackDetails.artist;
			this.activity.trackAlbum = trackDetails.album;
			this.activity.trackYear = trackDetails.year;
		} else {
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackYear = "";
		}
		// TrackDetails contributes no comment here, so the comment is cleared on every call.
		this.activity.trackComment = "";
		this.activity.trackDescription = this.item.description;
		Audio190649.updateTrackInfo(this.activity);
		// trackInfoReady is set after updateTrackInfo and before dialog 2 is reset and shown.
		this.activity.trackInfoReady = true;
		Audio190649.resetTrackInfoDialog(this.activity);
		this.activity.showDialog(2);
	}
}
