/*
 * Download listener tied to one Audio190659 and one item. Results go to the activity's
 * handleDownloadResult, and HTTP or IO failures leave their message in downloadMessage.
 */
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
        // Only ERROR_HTTP and ERROR_IO store the message. Every other code is ignored.
        switch (code) {
            case Downloader.ERROR_HTTP:
            case Downloader.ERROR_IO: {
                // A later error replaces an earlier message; this class never clears the field.
                this.outer.downloadMessage = message;
                break;
            }
            default: {
                break;
            }
        }
    }
}
