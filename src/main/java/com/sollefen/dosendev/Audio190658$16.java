package com.sollefen.dosendev;

/**
 * Download listener bound to one audio item. The result is handed back to the owning Audio190658
 * together with that item.
 */
final class Audio190658$16 implements Downloader.DownloadListener {
    final Audio190658 this$0;

    final AudioItem val$theAudioItem;


    @Override
    public final void onResult(DownloadResult downloadresult)
    {
        Audio190658.access$3000(this$0, val$theAudioItem, downloadresult);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only codes -3 and -1 store the message in downloadMessage. Every other code is ignored.
        switch(i)
        {
        default:
            return;

        case -3: 
        case -1: 
            this$0.downloadMessage = s;
            return;
        }
    }

    Audio190658$16(Audio190658 audio190658, AudioItem audioitem)
    {
        this$0 = audio190658;
        val$theAudioItem = audioitem;
    }
}
