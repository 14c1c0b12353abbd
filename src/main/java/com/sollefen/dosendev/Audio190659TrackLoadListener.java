package com.sollefen.dosendev;

final class Audio190659TrackLoadListener implements Downloader.DownloadListener
{
    final Audio190659 outer;
    final AudioItem item;
    
    Audio190659TrackLoadListener(final Audio190659 audio, final AudioItem audioItem) {
        this.outer = audio;
        this.item = audioItem;
    }
    
    @Override
    public final void onResult(DownloadResult result) {
        // The item captured at construction is passed along, so each result is tied to the item
        // whose download produced it.
        this.outer.handleDownloadResult(this.item, result);
    }
    
    @Override
    public final void onStatus(String message, int code) {
        // Only codes -3 and -1 store the message. Every other code is ignored.
        switch (code) {
            case -3:
            case -1: {
                this.outer.downloadMessage = message;
                break;
            }
            default: {
                break;
            }
        }
    }
}
