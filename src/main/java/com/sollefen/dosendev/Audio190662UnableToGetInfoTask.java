/*
 * Runnable that closes Audio190662's dialog 3 and shows the unable_to_get_track_info string as a
 * long toast, without opening the info dialog.
 */
package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190662UnableToGetInfoTask implements Runnable {
   final Audio190662 activity;

   Audio190662UnableToGetInfoTask(Audio190662 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // Removes dialog 3 and shows an error toast instead of the info dialog.
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
