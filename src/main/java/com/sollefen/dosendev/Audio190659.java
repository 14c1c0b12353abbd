/*
 * Audio screen backed by Audio190659_PlaylistManager and the 190659 resource arrays; busy means
 * isLoadingOrExpanding. Unlike the other screens here, its helpers are instance methods. The load
 * listener calls handleDownloadResult, which gives onTrackInfoResult a details listener, a
 * fallback task and a failure task for the same item. Those call cancelTrackInfoRequest,
 * updateTrackDetails and resetTrackInfoDialog on this activity.
 */
package com.sollefen.dosendev;

public class Audio190659 extends AudioActivity {
	/**
	 * Pushed to setTrackInfo in this order; trackPath holds the item's url.
	 */
	String trackName, trackArtist, trackAlbum, trackGenre, trackComment, trackPath;
	String downloadMessage;
	/**
	 * Set true by the details listener and the fallback task after updateTrackDetails.
	 */
	boolean showingTrackInfo;

	public Audio190659() {
		super("190659", Audio190659_PlaylistManager.class, R.string.Audio190659_title, R.array.Audio190659_files, R.array.Audio190659_titles,
				R.array.Audio190659_descriptions, R.array.Audio190659_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190659_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190659_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190659_PlaylistManager.isLoadingOrExpanding(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new Audio190659TrackLoadListener(this, item);
	}

	void handleDownloadResult(AudioItem item, DownloadResult result) {
		onTrackInfoResult(result, new Audio190659TrackDetailsListener(this, item), new Audio190659ShowTrackDialogTask(this, item), new Audio190659UnableToGetInfoTask(this));
	}

	void cancelTrackInfoRequest() {
		releaseTrackInfoRequest();
	}

	void updateTrackDetails() {
		setTrackInfo(trackName, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
	}

	void resetTrackInfoDialog() {
		dropTrackInfoDialog();
	}
}
