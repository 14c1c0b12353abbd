/*
 * Audio screen tied to Audio190654_PlaylistManager and the 190654 resource arrays, and busy while
 * that manager is loading or expanding. Each track-info request gets a TrackResultCallbackAlt.
 * onTrackResult passes onTrackInfoResult a TrackDataCallbackAlt, a TrackReloadRunnableAlt and a
 * TrackErrorRunnableAlt built for the same item. The static helpers release the request, send the
 * six fields to setTrackInfo and drop the info dialog.
 */
package com.sollefen.dosendev;

public class Audio190654 extends AudioActivity {
	/**
	 * applyTrackFields sends these to setTrackInfo in declaration order; genre takes the fourth
	 * slot and url the last.
	 */
	String title, artist, album, genre, note, url;
	String errorMessage;
	boolean trackLoaded;

	public Audio190654() {
		super("190654", Audio190654_PlaylistManager.class, R.string.Audio190654_title, R.array.Audio190654_files, R.array.Audio190654_titles,
				R.array.Audio190654_descriptions, R.array.Audio190654_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190654_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190654_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190654_PlaylistManager.isLoadingOrExpanding(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new TrackResultCallbackAlt(this, item);
	}

	static void onTrackResult(Audio190654 audio, AudioItem item, DownloadResult result) {
		audio.onTrackInfoResult(result, new TrackDataCallbackAlt(audio, item), new TrackReloadRunnableAlt(audio, item), new TrackErrorRunnableAlt(audio));
	}

	static void resetTrackState(Audio190654 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void applyTrackFields(Audio190654 audio) {
		audio.setTrackInfo(audio.title, audio.artist, audio.album, audio.genre, audio.note, audio.url);
	}

	static void resetTrackInfoDialog(Audio190654 audio) {
		audio.dropTrackInfoDialog();
	}
}
