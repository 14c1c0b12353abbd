/*
 * Section 190665 of AudioActivity, backed by Audio190665_PlaylistManager's static playlist and
 * loading state. The static helpers are what Audio190665TrackLoadListener, the details listener
 * and the two tasks call. A finished download goes through onTrackInfoLoaded to the base class,
 * and the chosen callback fills the info fields. It then pushes them with updateTrackInfo and
 * rebuilds dialog 2 through resetTrackInfoDialog.
 */
package com.sollefen.dosendev;

public class Audio190665 extends AudioActivity {
	String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
	String lastErrorMessage;
	boolean showingTrackInfo;

	public Audio190665() {
		super("190665", Audio190665_PlaylistManager.class, R.string.Audio190665_title, R.array.Audio190665_files, R.array.Audio190665_titles,
				R.array.Audio190665_descriptions, R.array.Audio190665_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190665_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190665_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190665_PlaylistManager.isLoading(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new Audio190665TrackLoadListener(this, item);
	}

	static void onTrackInfoLoaded(Audio190665 audio, AudioItem item, DownloadResult result) {
		// Passes the three per-item callbacks; the base class picks one by whether the download
		// failed, was empty or returned data.
		audio.onTrackInfoResult(result, new Audio190665TrackDetailsListener(audio, item), new Audio190665ShowTrackDialogTask(audio, item), new Audio190665UnableToGetInfoTask(audio));
	}

	static void cancelTrackInfoRequest(Audio190665 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void updateTrackInfo(Audio190665 audio) {
		// The sixth dialog field here is infoPath, which the callbacks set to the item's URL.
		audio.setTrackInfo(audio.infoTitle, audio.infoArtist, audio.infoAlbum, audio.infoGenre, audio.infoComment, audio.infoPath);
	}

	static void resetTrackInfoDialog(Audio190665 audio) {
		audio.dropTrackInfoDialog();
	}
}
