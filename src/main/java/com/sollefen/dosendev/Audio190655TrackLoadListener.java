/*
 * Download listener for one Audio190655 item. onResult returns the result to the activity's
 * onTrackInfoLoaded, and onStatus records HTTP or IO error messages in errorMessage.
 */
package com.sollefen.dosendev;

final class Audio190655TrackLoadListener implements Downloader.DownloadListener {

    @Override
    public final void onResult(DownloadResult trackinfo) {
        // Hands the info to the activity along with its item.
        Audio190655.onTrackInfoLoaded(audio, item, trackinfo);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only ERROR_HTTP and ERROR_IO keep the message; other codes are dropped.
        switch (code) {
        case Downloader.ERROR_HTTP: 
        case Downloader.ERROR_IO: 
            audio.errorMessage = message;
            break;

        default:
            break;
        }
    }

    Audio190655TrackLoadListener(Audio190655 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    /**
     * Both are set by newTrackInfoListener and never change, so a late result still reaches the
     * item its request was started for.
     */
    final Audio190655 audio;
    final AudioItem item;
}
