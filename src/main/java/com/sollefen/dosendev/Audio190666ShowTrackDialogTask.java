/*
 * No-data task for an Audio190666 track-info download. It closes dialog 3, releases the request
 * and drops the old dialog 2. It then sets the title and description from the item, blanks the
 * rest, pushes the fields with updateTrackInfo and opens dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190666ShowTrackDialogTask
        implements Runnable {
    final Audio190666 audio;
    final AudioItem item;

    Audio190666ShowTrackDialogTask(final Audio190666 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Shows the info from the item alone; artist, album, genre and comment are always empty
        // here.
        audio.removeDialog(3);
        Audio190666.cancelTrackInfoRequest(audio);
        // Dropping dialog 2 before showDialog(2) makes it be rebuilt from the new trackInfo
        // instead of reusing the old text.
        Audio190666.resetTrackInfoDialog(audio);
        audio.infoTitle = item.title;
        // Cleared so no values from an earlier track remain.
        audio.infoGenre = (audio.infoAlbum = (audio.infoArtist = ""));
        audio.infoComment = "";
        // The sixth dialog field is the item's description here.
        audio.infoDescription = item.description;
        Audio190666.updateTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
