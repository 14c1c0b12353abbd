package com.sollefen.dosendev;

final class Audio190655$17 implements TrackDetailsListener {

    @Override
    public final void onTrackDetails(TrackDetails trackdetails) {
        this$0.removeDialog(3);
        Audio190655.access$5000(this$0);
        this$0.infoTitle = item.title;
        if (trackdetails != null) {
            this$0.infoArtist = trackdetails.artist;
            this$0.infoAlbum = trackdetails.album;
            this$0.infoGenre = trackdetails.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoLocation = item.url;
        // All info fields are set before the dialog is shown, since it reads them.
        Audio190655.access$4800(this$0);
        this$0.showingTrackInfo = true;
        Audio190655.access$5200(this$0);
        this$0.showDialog(2);
    }

    Audio190655$17(Audio190655 audio, AudioItem audioitem) {
        this$0 = audio;
        item = audioitem;
    }

    final Audio190655 this$0;
    final AudioItem item;
}
