/*
 * Runnable for an Audio190665 track-info download that returned no data. It closes dialog 3,
 * releases the request and drops the old dialog 2. It then fills the fields from the item alone,
 * pushes them with updateTrackInfo and opens dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190665ShowTrackDialogTask 
implements Runnable
{

    Audio190665ShowTrackDialogTask(Audio190665 outer, AudioItem audioItem)
    {
        super();
        audio = outer;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // Same result as when details arrive but with every detail field blank, so dialog 2 shows
        // only title and path.
        audio.removeDialog(3);
        Audio190665.cancelTrackInfoRequest(audio);
        // Removing dialog 2 makes the next showDialog(2) build it again from the new fields.
        // Without this, an earlier dialog with the previous track's text would be shown.
        Audio190665.resetTrackInfoDialog(audio);
        audio.infoTitle = item.title;
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoGenre = "";
        audio.infoComment = "";
        audio.infoPath = item.url;
        Audio190665.updateTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio190665 audio;
    final AudioItem item;
}
