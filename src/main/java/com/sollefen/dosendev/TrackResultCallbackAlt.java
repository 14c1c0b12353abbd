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
		// Only ERROR_HTTP and ERROR_IO set errorMessage; other flags leave the last error as is.
		switch(messageFlag) {
		case Downloader.ERROR_HTTP:
		case Downloader.ERROR_IO:
			audio.errorMessage = result;
			break;
		}
	}

}
