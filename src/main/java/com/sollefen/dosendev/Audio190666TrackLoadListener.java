/*
 * Listener given to one Downloader for one Audio190666 track. It stores the message of ERROR_IO
 * and ERROR_HTTP statuses in the activity's lastError field. The final result goes to
 * Audio190666.onTrackInfoLoaded together with the item.
 */
package com.sollefen.dosendev;

final class Audio190666TrackLoadListener
        implements Downloader.DownloadListener {
    final Audio190666 audio;
    final AudioItem item;

    Audio190666TrackLoadListener(final Audio190666 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStatus(final String message, final int code) {
        // Only ERROR_IO and ERROR_HTTP record the message as lastError; other codes are ignored.
        switch (code) {
            default: {
                break;
            }
            case Downloader.ERROR_IO:
            // No break is needed: this is the last label, so control leaves the switch after the
            // assignment.
            case Downloader.ERROR_HTTP: {
                audio.lastError = message;
            }
        }
    }

    @Override
    public final void onResult(final DownloadResult downloadResult) {
        // Hands the result on together with the item this listener was created for.
        Audio190666.onTrackInfoLoaded(audio, item, downloadResult);
    }
}
