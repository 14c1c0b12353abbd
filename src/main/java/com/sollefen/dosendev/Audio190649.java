/*
 * Audio screen bound to Audio190649_PlaylistManager and the 190649 resource arrays, which it
 * passes to AudioActivity's constructor. The overrides expose the manager's playlist and its
 * isLoading state and build a per-item download listener. That listener sends results to
 * onTrackInfoLoaded, which gives onTrackInfoResult a details listener, a show-dialog fallback and
 * a failure task for the same item. Those collaborators fill the track* fields and use the static
 * helpers to release the request, push the fields through setTrackInfo and drop the info dialog.
 */
package com.sollefen.dosendev;

public class Audio190649 extends AudioActivity {
	/**
	 * Written by the details listener and the fallback task, then passed to setTrackInfo in this
	 * order by updateTrackInfo.
	 */
	String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackDescription;
	String trackInfoError;
	/**
	 * Set true by both of those collaborators after the fields are pushed.
	 */
	boolean trackInfoReady;

	public Audio190649() {
		super("190649", Audio190649_PlaylistManager.class, R.string.Audio190649_title, R.array.Audio190649_files, R.array.Audio190649_titles,
				R.array.Audio190649_descriptions, R.array.Audio190649_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190649_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190649_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190649_PlaylistManager.isLoading(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new Audio190649TrackLoadListener(this, item);
	}

	static void onTrackInfoLoaded(Audio190649 audio, AudioItem item, DownloadResult result) {
		audio.onTrackInfoResult(result, new Audio190649TrackDetailsListener(audio, item), new Audio190649ShowTrackDialogTask(audio, item), new Audio190649UnableToGetInfoTask(audio));
	}

	static void cancelTrackInfoRequest(Audio190649 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void updateTrackInfo(Audio190649 audio) {
		audio.setTrackInfo(audio.trackTitle, audio.trackArtist, audio.trackAlbum, audio.trackYear, audio.trackComment, audio.trackDescription);
	}

	static void resetTrackInfoDialog(Audio190649 audio) {
		audio.dropTrackInfoDialog();
	}
}
