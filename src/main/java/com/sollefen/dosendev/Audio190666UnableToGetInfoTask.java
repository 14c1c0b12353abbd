/*
 * Failure task for an Audio190666 track-info download: it closes dialog 3 and shows a long toast
 * instead of dialog 2.
 */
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
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
