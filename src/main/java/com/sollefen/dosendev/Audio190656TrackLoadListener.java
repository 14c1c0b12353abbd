/*
 * Download listener that captures one Audio190656 and one item. onResult routes each result to
 * processDownloadResult together with that item.
 */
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
		// Only ERROR_HTTP and ERROR_IO store the message in errorMessage; every other status is
		// ignored.
		switch (status) {
			case Downloader.ERROR_HTTP:			
			case Downloader.ERROR_IO:
				audio.errorMessage = message;
				break;
		}
	}
}
