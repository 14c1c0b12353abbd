/*
 * Details callback made by handleDownloadResult for one item. Artist, album and genre come from
 * TrackDetails, and title and url from the item. The activity's showingTrackInfo is set before the
 * info dialog is reset and dialog 2 is shown.
 */
package com.sollefen.dosendev;

final class Audio190659TrackDetailsListener implements TrackDetailsListener
{
    final Audio190659 outer;
    final AudioItem item;
    
    Audio190659TrackDetailsListener(final Audio190659 audio, final AudioItem audioItem) {
        this.outer = audio;
        this.item = audioItem;
    }
    
    @Override
    public final void onTrackDetails(TrackDetails details) {
        // Dialog 3 is removed before dialog 2 is shown, and all fields are set before
        // showDialog(2) so it displays the new values.
        this.outer.removeDialog(3);
        this.outer.cancelTrackInfoRequest();
        this.outer.trackName = this.item.title;
        // With null details the three tag fields are blanked, so nothing from an earlier track
        // stays visible.
        if (details != null) {
            this.outer.trackArtist = details.artist;
            this.outer.trackAlbum = details.album;
            this.outer.trackGenre = details.genre;
        }
        else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackGenre = "";
        }
        // The comment is always cleared, whether or not details arrived.
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.url;
        this.outer.updateTrackDetails();
        this.outer.showingTrackInfo = true;
        // The reset follows updateTrackDetails here, the reverse of the order in
        // Audio190659ShowTrackDialogTask.
        this.outer.resetTrackInfoDialog();
        this.outer.showDialog(2);
    }
}
