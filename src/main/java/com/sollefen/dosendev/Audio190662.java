/*
 * Audio screen on Audio190662_PlaylistManager and the 190662 resource arrays, busy while the
 * manager is loading or expanding. newTrackInfoListener returns an Audio190662TrackLoadListener.
 * onTrackDownloaded passes onTrackInfoResult a details listener, a show-dialog task and a failure
 * task, all bound to the item. saveTrackInfo pushes the six info* fields to setTrackInfo, while
 * refreshTrackInfo drops the info dialog and updates no field.
 */
package com.sollefen.dosendev;

public class Audio190662 extends AudioActivity {
	/**
	 * Passed to setTrackInfo in declaration order by saveTrackInfo; infoYear fills the fourth slot
	 * and infoPath the last.
	 */
	String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath;
	String downloadMessage;
	boolean showingInfo;

	public Audio190662() {
		super("190662", Audio190662_PlaylistManager.class, R.string.Audio190662_title, R.array.Audio190662_files, R.array.Audio190662_titles,
				R.array.Audio190662_descriptions, R.array.Audio190662_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190662_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190662_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190662_PlaylistManager.isLoadingOrExpanding(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new Audio190662TrackLoadListener(this, item);
	}

	static void onTrackDownloaded(Audio190662 audio, AudioItem item, DownloadResult result) {
		audio.onTrackInfoResult(result, new Audio190662TrackDetailsListener(audio, item), new Audio190662ShowTrackDialogTask(audio, item), new Audio190662UnableToGetInfoTask(audio));
	}

	static void cancelTrackInfoRequest(Audio190662 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void saveTrackInfo(Audio190662 audio) {
		audio.setTrackInfo(audio.infoTitle, audio.infoArtist, audio.infoAlbum, audio.infoYear, audio.infoComment, audio.infoPath);
	}

	static void refreshTrackInfo(Audio190662 audio) {
		audio.dropTrackInfoDialog();
	}
}
