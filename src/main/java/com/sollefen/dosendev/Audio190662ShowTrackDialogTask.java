/*
 * A Runnable bound to one Audio190662 and one AudioItem. When run, it closes dialog 3 and calls
 * the activity's cancelTrackInfoRequest and refreshTrackInfo. It then writes the info fields,
 * calls saveTrackInfo, sets showingInfo and opens dialog 2.
 */
package com.sollefen.dosendev;

final class Audio190662ShowTrackDialogTask implements Runnable {
   final Audio190662 activity;
   final AudioItem item;

   Audio190662ShowTrackDialogTask(Audio190662 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      // Shows the info dialog with only the item's title and URL, leaving every other field
      // empty.
      this.activity.removeDialog(3);
      Audio190662.cancelTrackInfoRequest(this.activity);
      Audio190662.refreshTrackInfo(this.activity);
      this.activity.infoTitle = this.item.title;
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoComment = "";
      this.activity.infoPath = this.item.url;
      Audio190662.saveTrackInfo(this.activity);
      this.activity.showingInfo = true;
      // Opened last, after every field and showingInfo are set.
      this.activity.showDialog(2);
   }
}
