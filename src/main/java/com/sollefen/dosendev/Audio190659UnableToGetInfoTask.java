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
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
