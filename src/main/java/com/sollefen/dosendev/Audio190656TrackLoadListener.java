package com.sollefen.dosendev;

final class Audio190656TrackLoadListener implements Downloader.DownloadListener {
	
	final Audio190656 audio;
	final AudioItem item;
	
	Audio190656TrackLoadListener(Audio190656 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onResult (DownloadResult result) {
		Audio190656.processDownloadResult(audio, item, result);
	}
	
	@Override
	public final void onStatus (String message, int status) {
		// Only statuses -3 and -1 store the message in errorMessage; every other status is
		// ignored.
		switch (status) {
			case -3:			
			case -1:
				audio.errorMessage = message;
				break;
		}
	}
}
