package com.sollefen.dosendev;

final class Audio190658$18 implements Runnable {
    final Audio190658 this$0;

    final AudioItem val$theAudioItem;

	Audio190658$18(Audio190658 audio190658, AudioItem audioitem)
    {
        this$0 = audio190658;
        val$theAudioItem = audioitem;
    }
	
	/**
	 * This fallback ends in the same state as $17 with null details: only title and URL come
	 * from the item, and dialog 2 is shown.
	 */
	@Override
	public final void run() {
			this$0.removeDialog(3);
			Audio190658.access$5000(this$0);
			Audio190658.access$5200(this$0);
			this$0.infoTitle = val$theAudioItem.title;
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
			this$0.infoComment = "";
			this$0.infoLocation = val$theAudioItem.url;
			Audio190658.access$4800(this$0);
			this$0.trackInfoShown = true;
			this$0.showDialog(2);
	}
}
