package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190655$19
    implements Runnable {

    @Override
    public final void run() {
        // Closes dialog 3 and tells the user the track info could not be fetched.
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audio190655$19(Audio190655 audio) {
        this$0 = audio;
    }

    final Audio190655 this$0;
}
