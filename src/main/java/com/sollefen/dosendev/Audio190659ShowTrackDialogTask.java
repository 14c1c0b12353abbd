/*
 * Fallback Runnable made by Audio190659.handleDownloadResult for one item. It writes the item's
 * title and url into trackName and trackPath and blanks the tags. It then pushes them through
 * updateTrackDetails, sets showingTrackInfo and shows dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190659ShowTrackDialogTask implements Runnable
{
    final Audio190659 outer;
    final AudioItem item;
    
    Audio190659ShowTrackDialogTask(final Audio190659 audio, final AudioItem audioItem) {
        this.outer = audio;
        this.item = audioItem;
    }
    
    @Override
    public final void run() {
        // Same field setup as the details callback, but with every tag left empty.
        this.outer.removeDialog(3);
        this.outer.cancelTrackInfoRequest();
        // Called before the fields are set, unlike the details callback, which refreshes after
        // setting them.
        this.outer.resetTrackInfoDialog();
        this.outer.trackName = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackGenre = "";
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.url;
        this.outer.updateTrackDetails();
        // Set only after updateTrackDetails has pushed the new values.
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
