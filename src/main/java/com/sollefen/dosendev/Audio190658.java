/*
 * Audio screen backed by Audio190658_PlaylistManager and the 190658 resource arrays; busy means
 * the manager's isLoading. Each request gets an Audio190658TrackLoadListener, and its result
 * returns to onTrackInfoLoaded. That method gives onTrackInfoResult a details listener, a fallback
 * task and a failure task for the same item. Those collaborators fill the info* fields, then use
 * the static helpers to release the request, push the fields to setTrackInfo and drop the info
 * dialog.
 */
package com.sollefen.dosendev;

public class Audio190658 extends AudioActivity {
	/**
	 * updateTrackInfo sends these to setTrackInfo in this order; infoLocation carries the item's
	 * url.
	 */
	String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
	/**
	 * Holds the last ERROR_HTTP or ERROR_IO message reported by the load listener.
	 */
	String downloadMessage;
	boolean trackInfoShown;

	public Audio190658() {
		super("190658", Audio190658_PlaylistManager.class, R.string.Audio190658_title, R.array.Audio190658_files, R.array.Audio190658_titles,
				R.array.Audio190658_descriptions, R.array.Audio190658_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190658_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190658_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190658_PlaylistManager.isLoading(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new Audio190658TrackLoadListener(this, item);
	}

	static void onTrackInfoLoaded(Audio190658 audio, AudioItem item, DownloadResult result) {
		audio.onTrackInfoResult(result, new Audio190658TrackDetailsListener(audio, item), new Audio190658ShowTrackDialogTask(audio, item), new Audio190658UnableToGetInfoTask(audio));
	}

	static void cancelTrackInfoRequest(Audio190658 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void updateTrackInfo(Audio190658 audio) {
		audio.setTrackInfo(audio.infoTitle, audio.infoArtist, audio.infoAlbum, audio.infoGenre, audio.infoComment, audio.infoLocation);
	}

	static void resetTrackInfoDialog(Audio190658 audio) {
		audio.dropTrackInfoDialog();
	}
}
