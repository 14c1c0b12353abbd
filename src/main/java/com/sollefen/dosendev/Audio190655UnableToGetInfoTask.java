/*
 * Failure Runnable for Audio190655; it leaves the info* fields, showingTrackInfo and the pending
 * request untouched.
 */
package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190655UnableToGetInfoTask
    implements Runnable {

    @Override
    public final void run() {
        // Closes dialog 3 and tells the user the track info could not be fetched.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audio190655UnableToGetInfoTask(Audio190655 audio) {
        this.audio = audio;
    }

    final Audio190655 audio;
}
