/*
 * Listener handed to one Downloader for one Audio190665 track. It forwards the result to
 * Audio190665.onTrackInfoLoaded along with its item. The status messages of HTTP and I/O errors go
 * into the activity's lastErrorMessage, and every other status is ignored.
 */
package com.sollefen.dosendev;

/**
 * Download listener tied to one Audio190665 and the AudioItem being downloaded.
 */
final class Audio190665TrackLoadListener 
implements Downloader.DownloadListener
{
    Audio190665TrackLoadListener(Audio190665 outer, AudioItem audioItem)
    {
        super();
        audio = outer;
        item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult result)
    {
        // The result is passed on together with the item this listener was created for.
        Audio190665.onTrackInfoLoaded(audio, item, result);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // only ERROR_HTTP and ERROR_IO keep their message
        switch (code)
        {
            case Downloader.ERROR_HTTP:
            case Downloader.ERROR_IO:
                // Messages for other codes are dropped, so lastErrorMessage keeps its previous
                // value.
                audio.lastErrorMessage = message;
                break;
            default:
                break;
        }
    }

    final Audio190665 audio;
    final AudioItem item;
}
