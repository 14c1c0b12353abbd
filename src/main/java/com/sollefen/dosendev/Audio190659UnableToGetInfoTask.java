/*
 * Failure Runnable for Audio190659: it removes dialog 3 and shows a long toast, changing none of
 * the track fields.
 */
package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190659UnableToGetInfoTask implements Runnable
{
    final Audio190659 outer;
    
    Audio190659UnableToGetInfoTask(final Audio190659 audio) {
        this.outer = audio;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
