/*
 * Forwards one track-info download's result, together with the item the listener was made for, to
 * Audio190662.onTrackDownloaded. For HTTP and I/O error statuses it stores the message in the
 * activity's downloadMessage field.
 */
package com.sollefen.dosendev;

/**
 * Passes download results and messages for one item back to the activity.
 */
final class Audio190662TrackLoadListener implements Downloader.DownloadListener {
   final Audio190662 activity;
   final AudioItem item;

   Audio190662TrackLoadListener(Audio190662 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResult(DownloadResult result) {
      // The listener is bound to one item, so the item passed here is always the one given at
      // construction.
      Audio190662.onTrackDownloaded(this.activity, this.item, result);
   }

   @Override
   public final void onStatus(String message, int code) {
      // only the messages for these codes are kept
      switch (code) {
         case Downloader.ERROR_HTTP:
         case Downloader.ERROR_IO:
            // Only the latest message is kept; each new one overwrites the previous message.
            this.activity.downloadMessage = message;
            break;
         default:
            break;
      }
   }
}
