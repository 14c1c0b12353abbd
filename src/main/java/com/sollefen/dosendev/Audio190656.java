/*
 * Audio screen on Audio190656_PlaylistManager and the 190656 resource arrays; busy while the
 * manager is loading or expanding. newTrackInfoListener gives each request an
 * Audio190656TrackLoadListener, whose result reaches processDownloadResult. That method passes
 * onTrackInfoResult a details listener, a fallback task and a failure task bound to the same item.
 * Those write the fields below, then call refreshTrackViews, cancelTrackInfoRequest and
 * resetTrackInfoDialog.
 */
package com.sollefen.dosendev;

public class Audio190656 extends AudioActivity {
	/**
	 * refreshTrackViews passes these to setTrackInfo in this order; url receives the item's url.
	 */
	String title, artist, album, year, comment, url;
	String errorMessage;
	/**
	 * Set true by the details listener and the fallback task once the views are refreshed.
	 */
	boolean detailsLoaded;

	public Audio190656() {
		super("190656", Audio190656_PlaylistManager.class, R.string.Audio190656_title, R.array.Audio190656_files, R.array.Audio190656_titles,
				R.array.Audio190656_descriptions, R.array.Audio190656_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190656_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190656_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190656_PlaylistManager.isLoadingOrExpanding(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new Audio190656TrackLoadListener(this, item);
	}

	static void processDownloadResult(Audio190656 audio, AudioItem item, DownloadResult result) {
		audio.onTrackInfoResult(result, new Audio190656TrackDetailsListener(audio, item), new Audio190656ShowTrackDialogTask(audio, item), new Audio190656UnableToGetInfoTask(audio));
	}

	static void cancelTrackInfoRequest(Audio190656 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void refreshTrackViews(Audio190656 audio) {
		audio.setTrackInfo(audio.title, audio.artist, audio.album, audio.year, audio.comment, audio.url);
	}

	static void resetTrackInfoDialog(Audio190656 audio) {
		audio.dropTrackInfoDialog();
	}
}
