/*
 * Called on the main thread with the details parsed from one Audio190666 download, or null when
 * the tag held none. It closes dialog 3 and releases the request. It then sets the six info
 * fields, pushes them with updateTrackInfo, and removes dialog 2 before showing it so that it is
 * rebuilt with them.
 */
package com.sollefen.dosendev;

final class Audio190666TrackDetailsListener
        implements TrackDetailsListener {
    final Audio190666 audio;
    final AudioItem item;

    Audio190666TrackDetailsListener(final Audio190666 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(final TrackDetails trackDetails) {
        // Called when track details arrive. The info fields come from the item; artist, album and
        // genre come from the details.
        audio.removeDialog(3);
        // Only clears the activity's reference to the finished Downloader.
        Audio190666.cancelTrackInfoRequest(audio);
        audio.infoTitle = item.title;
        if (trackDetails != null) {
            audio.infoArtist = trackDetails.artist;
            audio.infoAlbum = trackDetails.album;
            audio.infoGenre = trackDetails.genre;
        } else {
            // Without details, artist, album and genre are cleared to empty strings so no values
            // from an earlier track remain.
            audio.infoGenre = (audio.infoAlbum = (audio.infoArtist = ""));
        }
        // The comment is always cleared; the description always comes from the item.
        audio.infoComment = "";
        audio.infoDescription = item.description;
        Audio190666.updateTrackInfo(audio);
        audio.showingTrackInfo = true;
        // Removed after updateTrackInfo but before showDialog(2); that order is enough for
        // onCreateDialog to read the new fields.
        Audio190666.resetTrackInfoDialog(audio);
        audio.showDialog(2);
    }
}
