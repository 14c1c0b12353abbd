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
        // only the error codes -3 and -1 keep their message
        switch (code)
        {
            case -3:
            case -1:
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
