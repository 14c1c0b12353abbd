/*
 * Runs on the main thread with the details read from one Audio190665 download, which may be null
 * when the tag had none. It closes dialog 3 and releases the request. It then writes the info
 * fields, pushes them with updateTrackInfo and opens a rebuilt dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190665TrackDetailsListener 
implements TrackDetailsListener
{

    Audio190665TrackDetailsListener(Audio190665 outer, AudioItem audioItem)
    {
        super();
        audio = outer;
        item = audioItem;
    }

    @Override
    public final void onTrackDetails(TrackDetails details)
    {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown with them.
        audio.removeDialog(3);
        // This only clears the activity's trackInfoRequest reference; the download has already
        // delivered its result.
        Audio190665.cancelTrackInfoRequest(audio);
        audio.infoTitle = item.title;
        // Null details clear artist, album and genre so nothing carries over from the previous
        // track.
        if(details != null)
        {
            audio.infoArtist = details.artist;
            audio.infoAlbum = details.album;
            audio.infoGenre = details.genre;
        } else
        {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoGenre = "";
        }
        // The comment is always cleared and the path always comes from the item, whatever the
        // details hold.
        audio.infoComment = "";
        audio.infoPath = item.url;
        Audio190665.updateTrackInfo(audio);
        audio.showingTrackInfo = true;
        // Dialog 2 is removed here after the fields are pushed. It only has to happen before
        // showDialog(2), so that onCreateDialog reads the new trackInfo.
        Audio190665.resetTrackInfoDialog(audio);
        audio.showDialog(2);
    }

    final Audio190665 audio;
    final AudioItem item;
}
