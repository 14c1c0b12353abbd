package com.sollefen.dosendev;

public class Audio190666 extends AudioActivity {
	String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
	String lastError;
	boolean showingTrackInfo;

	/**
	 * Section 190666 of AudioActivity, backed by Audio190666_PlaylistManager. Its helpers serve
	 * the section's own listener and task classes, as in the other sections. Here the sixth dialog
	 * field is infoDescription, taken from the item, rather than a URL.
	 */
	public Audio190666() {
		super("190666", Audio190666_PlaylistManager.class, R.string.Audio190666_title, R.array.Audio190666_files, R.array.Audio190666_titles,
				R.array.Audio190666_descriptions, R.array.Audio190666_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190666_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190666_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		// The manager counts as busy while it loads or expands, so openPlaylist sends no LOAD and
		// onDestroy sends CANCEL in either case.
		return Audio190666_PlaylistManager.isLoadingOrExpanding(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new Audio190666TrackLoadListener(this, item);
	}

	static void onTrackInfoLoaded(Audio190666 audio, AudioItem item, DownloadResult result) {
		// The details listener and the no-data task both get the item; the failure task needs only
		// the activity.
		audio.onTrackInfoResult(result, new Audio190666TrackDetailsListener(audio, item), new Audio190666ShowTrackDialogTask(audio, item), new Audio190666UnableToGetInfoTask(audio));
	}

	static void cancelTrackInfoRequest(Audio190666 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void updateTrackInfo(Audio190666 audio) {
		// The six fields go in as title, artist, album, genre, comment and description, the order
		// that dialog 2 formats.
		audio.setTrackInfo(audio.infoTitle, audio.infoArtist, audio.infoAlbum, audio.infoGenre, audio.infoComment, audio.infoDescription);
	}

	static void resetTrackInfoDialog(Audio190666 audio) {
		audio.dropTrackInfoDialog();
	}
}
