/*
 * Details callback for one item. It fills title and location from the item and artist, album and
 * genre from TrackDetails, then pushes the fields, marks showingTrackInfo and shows dialog 2 after
 * resetting the info dialog.
 */
package com.sollefen.dosendev;

final class Audio190655TrackDetailsListener implements TrackDetailsListener {

    @Override
    public final void onTrackDetails(TrackDetails trackdetails) {
        audio.removeDialog(3);
        Audio190655.cancelTrackInfoRequest(audio);
        audio.infoTitle = item.title;
        // Null details blank the three tag fields so values from an earlier track are not left
        // behind.
        if (trackdetails != null) {
            audio.infoArtist = trackdetails.artist;
            audio.infoAlbum = trackdetails.album;
            audio.infoGenre = trackdetails.genre;
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoGenre = "";
        }
        // No comment is taken from TrackDetails; the field is always cleared.
        audio.infoComment = "";
        audio.infoLocation = item.url;
        // All info fields are set before the dialog is shown, since it reads them.
        Audio190655.updateTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio190655.resetTrackInfoDialog(audio);
        audio.showDialog(2);
    }

    Audio190655TrackDetailsListener(Audio190655 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    final Audio190655 audio;
    final AudioItem item;
}
