package com.sollefen.dosendev;

final class Audio190655$18
    implements Runnable {

    @Override
    public final void run() {
        // Used when no details are available: shows the same dialog with only title and location
        // filled.
        this$0.removeDialog(3);
        Audio190655.access$5000(this$0);
        Audio190655.access$5200(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = item.url;
        Audio190655.access$4800(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audio190655$18(Audio190655 audio, AudioItem audioitem) {
        this$0 = audio;
        item = audioitem;
    }

    final Audio190655 this$0;
    final AudioItem item;
}
