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
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed first.
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio190665 audio;
}
