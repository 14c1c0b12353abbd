package com.sollefen.dosendev;

/** Passes track results back to the player and keeps the message
 * of error statuses (ERROR_HTTP and ERROR_IO).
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
		// Only ERROR_HTTP and ERROR_IO set errorMessage; other statuses leave the last stored error
		// text unchanged.
		Audio190653.onTrackResult(audio, item, result);
	}

	@Override
	public final void onStatus(String result, int messageFlag) {
		// Any flag other than ERROR_HTTP or ERROR_IO is ignored.
		switch(messageFlag) {
		case Downloader.ERROR_HTTP:
		case Downloader.ERROR_IO:
			audio.errorMessage = result;
			break;
		}
	}

}
