/*
 * Audio screen backed by Audio190655_PlaylistManager and the 190655 resource arrays; busy means
 * the manager's isLoading. Each track-info request gets an Audio190655TrackLoadListener, whose
 * result comes back to onTrackInfoLoaded. That method hands onTrackInfoResult a details listener,
 * a show-dialog fallback and a failure task, all bound to the same item. Those collaborators write
 * the info* fields and call updateTrackInfo, cancelTrackInfoRequest and resetTrackInfoDialog.
 */
package com.sollefen.dosendev;

public class Audio190655 extends AudioActivity {
	/**
	 * The collaborators store the item's url in infoLocation, the last setTrackInfo slot, and a
	 * genre in the fourth.
	 */
	String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
	String errorMessage;
	/**
	 * Set true by the details listener and the fallback task after setTrackInfo runs.
	 */
	boolean showingTrackInfo;

	public Audio190655() {
		super("190655", Audio190655_PlaylistManager.class, R.string.Audio190655_title, R.array.Audio190655_files, R.array.Audio190655_titles,
				R.array.Audio190655_descriptions, R.array.Audio190655_track_types);
	}

	@Override
	Playlist getManagerPlaylist() {
		return Audio190655_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setManagerPlaylist(Playlist playlist) {
		Audio190655_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	boolean isManagerBusy() {
		return Audio190655_PlaylistManager.isLoading(this);
	}

	@Override
	Downloader.DownloadListener newTrackInfoListener(AudioItem item) {
		return new Audio190655TrackLoadListener(this, item);
	}

	static void onTrackInfoLoaded(Audio190655 audio, AudioItem item, DownloadResult result) {
		audio.onTrackInfoResult(result, new Audio190655TrackDetailsListener(audio, item), new Audio190655ShowTrackDialogTask(audio, item), new Audio190655UnableToGetInfoTask(audio));
	}

	static void cancelTrackInfoRequest(Audio190655 audio) {
		audio.releaseTrackInfoRequest();
	}

	static void updateTrackInfo(Audio190655 audio) {
		audio.setTrackInfo(audio.infoTitle, audio.infoArtist, audio.infoAlbum, audio.infoGenre, audio.infoComment, audio.infoLocation);
	}

	static void resetTrackInfoDialog(Audio190655 audio) {
		audio.dropTrackInfoDialog();
	}
}
