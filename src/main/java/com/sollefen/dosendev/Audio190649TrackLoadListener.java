/*
 * Downloader listener bound to one Audio190649 and one AudioItem. Results are forwarded with that
 * item to onTrackInfoLoaded, and HTTP or IO error messages are recorded in trackInfoError.
 */
package com.sollefen.dosendev;

final class Audio190649TrackLoadListener implements Downloader.DownloadListener {
	final Audio190649 activity;
	final AudioItem item;

	Audio190649TrackLoadListener(Audio190649 audio190649, AudioItem audioItem) {
		this.activity = audio190649;
		this.item = audioItem;
	}

	@Override
	public final void onResult(DownloadResult trackInfo) {
		// Passing the captured item keeps each result tied to the item whose request produced it.
		Audio190649.onTrackInfoLoaded(this.activity, this.item, trackInfo);
	}

	@Override
	public final void onStatus(String message, int code) {
		// Only ERROR_HTTP and ERROR_IO store the message on the activity; other codes are dropped.
		switch (code) {
			case Downloader.ERROR_HTTP:
			case Downloader.ERROR_IO:
				this.activity.trackInfoError = message;
				break;
			default:
				break;
		}
	}
}
