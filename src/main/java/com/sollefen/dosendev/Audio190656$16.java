package com.sollefen.dosendev;

final class Audio190656$16 implements Downloader.DownloadListener {
	
	final Audio190656 audio;
	final AudioItem item;
	
	Audio190656$16(Audio190656 p1, AudioItem p2) {
		this.audio = p1;
		this.item = p2;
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
