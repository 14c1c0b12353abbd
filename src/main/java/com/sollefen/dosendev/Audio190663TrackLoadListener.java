/*
 * Download callback tied to one AudioItem. Results go to Audio190663.applyTrackInfo together with
 * that item, and only HTTP and I/O error messages are stored in errorMessage.
 */
package com.sollefen.dosendev;

import com.sollefen.dosendev.Downloader.DownloadListener;

final class Audio190663TrackLoadListener implements DownloadListener {
		private final Audio190663 audio;
		private final AudioItem item;
		Audio190663TrackLoadListener(final Audio190663 audio, final AudioItem item) {
			this.audio = audio;
			this.item = item;
		}
		@Override
		public final void onResult(final DownloadResult trackInfo) {
			Audio190663.applyTrackInfo(audio, item, trackInfo);
		}
		/**
		 * Only ERROR_HTTP and ERROR_IO keep the message; all others are ignored.
		 */
		@Override
		public final void onStatus(final String msg, final int type) {
			switch(type) {
			case Downloader.ERROR_HTTP:
			case Downloader.ERROR_IO:
				// A later error overwrites an earlier message.
				audio.errorMessage = msg;
				break;
			default:
				// Do nothing
				break;
			}
		}
	}
