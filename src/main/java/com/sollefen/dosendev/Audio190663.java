/*
 * Section 190663 of AudioActivity: the constructor passes its id, its playlist manager class and
 * its resource ids, and the overrides use Audio190663_PlaylistManager's static playlist and
 * loading state. The static helpers let the section's track-info listener and tasks reach the base
 * class's track-info members.
 */
package com.sollefen.dosendev;

public class Audio190663 extends AudioActivity {
	String title, artist, album, genre, summary, url;
	String errorMessage;
	boolean dataLoaded;

	public Audio190663() {
		super("190663", Audio190663_PlaylistManager.class, R.string.Audio190663_title, R.array.Audio190663_files, R.array.Audio190663_titles,
				R.array.Audio190663_descriptions, R.array.Audio190663_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190663_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190663_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190663_PlaylistManager.isLoading(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new Audio190663TrackLoadListener(this, item);
	}

	static void applyTrackInfo(Audio190663 audio, AudioItem item, DownloadResult result) {
		// A details listener and two tasks are built for each result, all bound to the same item;
		// onTrackInfoResult runs only one of them.
		audio.onTrackInfoResult(result, new Audio190663TrackDetailsListener(audio, item), new Audio190663ShowTrackDialogTask(audio, item), new Audio190663UnableToGetInfoTask(audio));
	}

	static void clearTrackState(Audio190663 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void refreshTrackView(Audio190663 audio) {
		// The fields fill dialog 2 in this order, so genre takes the fourth slot and url the
		// sixth.
		audio.setTrackInfo(audio.title, audio.artist, audio.album, audio.genre, audio.summary, audio.url);
	}

	static void resetTrackInfoDialog(Audio190663 audio) {
		audio.dropTrackInfoDialog();
	}
}
