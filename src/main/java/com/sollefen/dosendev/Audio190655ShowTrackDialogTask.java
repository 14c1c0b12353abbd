/*
 * Fallback Runnable for one item. It releases the pending request and resets the info dialog
 * first, then pushes the item's title and url with every tag field blank and shows dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190655ShowTrackDialogTask
    implements Runnable {

    @Override
    public final void run() {
        // Used when no details are available: shows the same dialog with only title and location
        // filled.
        audio.removeDialog(3);
        Audio190655.cancelTrackInfoRequest(audio);
        Audio190655.resetTrackInfoDialog(audio);
        audio.infoTitle = item.title;
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoGenre = "";
        audio.infoComment = "";
        audio.infoLocation = item.url;
        Audio190655.updateTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    Audio190655ShowTrackDialogTask(Audio190655 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    /**
     * Bound at construction to the activity and item passed in by onTrackInfoLoaded.
     */
    final Audio190655 audio;
    final AudioItem item;
}
