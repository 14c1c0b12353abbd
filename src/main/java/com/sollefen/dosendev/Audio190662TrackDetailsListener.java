/*
 * Puts the tag details read for one AudioItem into Audio190662's info fields and opens dialog 2.
 * The title and path always come from the item, and the comment is blanked. Artist, album and year
 * come from the details when there are any. The activity's static helpers run around the
 * assignments: cancelTrackInfoRequest before them, saveTrackInfo after them, and refreshTrackInfo
 * just before showDialog(2).
 */
package com.sollefen.dosendev;

final class Audio190662TrackDetailsListener implements TrackDetailsListener {
   final Audio190662 activity;
   final AudioItem item;

   Audio190662TrackDetailsListener(Audio190662 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackDetails(TrackDetails details) {
      // Dialog 3 is removed before the info fields are rebuilt and dialog 2 is shown.
      this.activity.removeDialog(3);
      Audio190662.cancelTrackInfoRequest(this.activity);
      this.activity.infoTitle = this.item.title;
      // A null details result still opens the info dialog, with artist, album and year left empty.
      if(details != null) {
         this.activity.infoArtist = details.artist;
         this.activity.infoAlbum = details.album;
         this.activity.infoYear = details.year;
      } else {
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
         this.activity.infoYear = "";
      }

      // The comment is always cleared here.
      this.activity.infoComment = "";
      this.activity.infoPath = this.item.url;
      Audio190662.saveTrackInfo(this.activity);
      this.activity.showingInfo = true;
      Audio190662.refreshTrackInfo(this.activity);
      this.activity.showDialog(2);
   }
}
