/*
 * Audio screen tied to Audio190653_PlaylistManager and the 190653 resource arrays. Its busy check
 * asks the manager's isLoadingOrExpanding rather than isLoading. newTrackInfoListener returns a
 * TrackResultCallback for one item. onTrackResult hands onTrackInfoResult a TrackDataCallback, a
 * TrackReloadRunnable and a TrackErrorRunnable for that item. The static helpers release the
 * request, push the six fields through setTrackInfo and drop the info dialog.
 */
package com.sollefen.dosendev;

public class Audio190653 extends AudioActivity {
	/**
	 * applyTrackFields passes these to setTrackInfo in declaration order, so note and url fill the
	 * fifth and sixth slots.
	 */
	String title, artist, album, genre, note, url;
	String errorMessage;
	boolean trackLoaded;

	public Audio190653() {
		super("190653", Audio190653_PlaylistManager.class, R.string.Audio190653_title, R.array.Audio190653_files, R.array.Audio190653_titles,
				R.array.Audio190653_descriptions, R.array.Audio190653_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190653_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190653_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190653_PlaylistManager.isLoadingOrExpanding(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new TrackResultCallback(this, item);
	}

	static void onTrackResult(Audio190653 audio, AudioItem item, DownloadResult result) {
		audio.onTrackInfoResult(result, new TrackDataCallback(audio, item), new TrackReloadRunnable(audio, item), new TrackErrorRunnable(audio));
	}

	static void resetTrackState(Audio190653 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void applyTrackFields(Audio190653 audio) {
		audio.setTrackInfo(audio.title, audio.artist, audio.album, audio.genre, audio.note, audio.url);
	}

	static void resetTrackInfoDialog(Audio190653 audio) {
		audio.dropTrackInfoDialog();
	}
}
