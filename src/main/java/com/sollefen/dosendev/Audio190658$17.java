package com.sollefen.dosendev;

final class Audio190658$17 implements TrackDetailsListener {
    final Audio190658 this$0;

    final AudioItem val$theAudioItem;

    Audio190658$17(Audio190658 audio190658, AudioItem audioitem)
    {
        this$0 = audio190658;
        val$theAudioItem = audioitem;
    }

	/**
	 * With null details, artist, album and genre are blanked so values from an earlier track are
	 * not shown. Dialog 3 is removed before dialog 2 is shown.
	 */
	@Override
	public final void onTrackDetails(TrackDetails trackDetails) {
			this$0.removeDialog(3);
			Audio190658.access$5000(this$0);
			this$0.infoTitle = val$theAudioItem.title;
			if (trackDetails != null) {
				this$0.infoArtist = trackDetails.artist;
				this$0.infoAlbum = trackDetails.album;
				this$0.infoGenre = trackDetails.genre;
			}
			else {
				this$0.infoArtist = "";
				this$0.infoAlbum = "";
				this$0.infoGenre = "";
			}
			// Always cleared, because TrackDetails supplies no comment here.
			this$0.infoComment = "";
			this$0.infoLocation = val$theAudioItem.url;
			Audio190658.access$4800(this$0);
			this$0.trackInfoShown = true;
			Audio190658.access$5200(this$0);
			this$0.showDialog(2);
	}
}
