/*
 * Failure task for an Audio190665 track-info download: it closes progress dialog 3 and shows a
 * long toast instead of dialog 2.
 */
package com.sollefen.dosendev;

import android.widget.Toast;

final class Audio190665UnableToGetInfoTask 
implements Runnable
{

    Audio190665UnableToGetInfoTask(Audio190665 outer)
    {
        super();
        audio = outer;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio190665 audio;
}
