package com.sollefen.dosendev;

/** Same as TrackResultCallback, for Audio190654. */
final class TrackResultCallbackAlt implements Downloader.DownloadListener {
	final Audio190654 audio;
	final AudioItem item;

	TrackResultCallbackAlt(Audio190654 audioRef, AudioItem itemRef) {
		audio = audioRef;
		item = itemRef;
	}

	@Override
	public final void onResult(DownloadResult result) {
		Audio190654.onTrackResult(audio, item, result);
	}

	@Override
	public final void onStatus(String result, int messageFlag) {
		// Only -3 and -1 set errorMessage; other flags leave the last error text unchanged.
		switch(messageFlag) {
		case -3:
		case -1:
			audio.errorMessage = result;
			break;
		}
	}

}
