/*
 * Connects the Downloader to Audio190658. Results go to the static onTrackInfoLoaded with the
 * captured item, and HTTP or IO error messages are stored in downloadMessage.
 */
package com.sollefen.dosendev;

/**
 * Download listener bound to one audio item. The result is handed back to the owning Audio190658
 * together with that item.
 */
final class Audio190658TrackLoadListener implements Downloader.DownloadListener {
    final Audio190658 audio;

    final AudioItem item;


    @Override
    public final void onResult(DownloadResult downloadresult)
    {
        Audio190658.onTrackInfoLoaded(audio, item, downloadresult);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // Only ERROR_HTTP and ERROR_IO set downloadMessage; other codes are ignored.
        switch(code)
        {
        // Default is listed first but matches only codes other than the two error cases; each
        // branch returns, so nothing falls through.
        default:
            return;

        case Downloader.ERROR_HTTP: 
        case Downloader.ERROR_IO: 
            audio.downloadMessage = message;
            return;
        }
    }

    Audio190658TrackLoadListener(Audio190658 audio190658, AudioItem audioitem)
    {
        audio = audio190658;
        item = audioitem;
    }
}
