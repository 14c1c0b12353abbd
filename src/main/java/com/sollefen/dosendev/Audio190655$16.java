package com.sollefen.dosendev;

final class Audio190655$16 implements Downloader.DownloadListener {

    @Override
    public final void onResult(DownloadResult trackinfo) {
        // Hands the info to the activity along with its item.
        Audio190655.access$3000(this$0, item, trackinfo);
    }

    @Override
    public final void onStatus(String s, int i) {
        // Only codes -3 and -1 keep the message; other codes are dropped.
        switch (i) {
        case -3: 
        case -1: 
            this$0.errorMessage = s;
            break;

        default:
            break;
        }
    }

    Audio190655$16(Audio190655 audio, AudioItem audioitem) {
        this$0 = audio;
        item = audioitem;
    }

    final Audio190655 this$0;
    final AudioItem item;
}
