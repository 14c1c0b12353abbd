package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190666UnableToGetInfoTask
        implements Runnable {
    final Audio190666 audio;

    Audio190666UnableToGetInfoTask(final Audio190666 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
