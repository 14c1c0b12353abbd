package com.sollefen.dosendev;

/** Passes track results back to the player and keeps the message
 * of error statuses (-3 and -1).
 */
final class TrackResultCallback implements Downloader.DownloadListener {
	final Audio190653 audio;
	final AudioItem item;

	TrackResultCallback(Audio190653 audioRef, AudioItem itemRef) {
		audio = audioRef;
		item = itemRef;
	}

	@Override
	public final void onResult(DownloadResult result) {
		// Only statuses -3 and -1 set errorMessage; other statuses leave the last stored error
		// text unchanged.
		Audio190653.onTrackResult(audio, item, result);
	}

	@Override
	public final void onStatus(String result, int messageFlag) {
		// Any flag other than -3 or -1 is ignored.
		switch(messageFlag) {
		case -3:
		case -1:
			audio.errorMessage = result;
			break;
		}
	}

}
