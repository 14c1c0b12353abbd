/*
 * Holds a playlist's header fields and its ordered AudioItem tracks. PlaylistLoader reads or
 * writes the playlist as a binary file in app storage. PlaylistExpander builds it from a screen's
 * parallel string arrays. Both check a volatile cancel flag, so another thread can stop them
 * between tracks.
 */
package com.sollefen.dosendev;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, title and header fields, and its tracks.
 */
public class Playlist {
	public String id;
	public String title;
	public String description;
	public String artworkUrl;
	public String author;
	public String link;
	/**
	 * Final, so loaders and expanders add tracks to this list rather than replace it.
	 */
	public final List<AudioItem> tracks = new ArrayList<AudioItem>();

	public Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * Reads a playlist from, or writes one to, a file in the app's private storage. The file holds
	 * the save time, the header fields and the tracks, written by DataOutputStream. Setting
	 * loadMode to CANCELLED from another thread stops a load between tracks.
	 */
	public static class PlaylistLoader {
		public enum LoadMode { IDLE, LOADING, SAVING, DONE, CANCELLED }

		public volatile LoadMode loadMode = LoadMode.IDLE;
		/**
		 * The save time read from the file, in milliseconds.
		 */
		public long timestamp;
		private Playlist playlist;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Throws FileNotFoundException when the file is absent and IOException when it cannot be
		 * read as a playlist.
		 */
		public void load(Context context, String filename) throws IOException {
			// The file is opened before start, so an absent file throws with loadMode unchanged.
			DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
			start(LoadMode.LOADING);
			try {
				timestamp = in.readLong();
				Playlist read = new Playlist(readString(in), readString(in));
				read.description = readString(in);
				read.artworkUrl = readString(in);
				read.author = readString(in);
				read.link = readString(in);
				// The count is read first; a cancel in mid-loop stops reading and leaves the rest
				// of the file unread.
				for (int i = in.readInt(); i > 0 && !isCancelled(); i--) {
					read.tracks.add(new AudioItem(readString(in), readString(in), readString(in), readString(in)));
				}
				// A cancelled load keeps whatever playlist was held before, instead of a partial
				// one.
				if (!isCancelled()) {
					playlist = read;
				}
			} finally {
				in.close();
				// finish runs even after an exception, so isLoading turns false once reading
				// stops.
				finish();
			}
		}

		public void save(Context context, String filename) throws IOException {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
					context.openFileOutput(filename, Context.MODE_PRIVATE)));
			start(LoadMode.SAVING);
			try {
				// Field order here is exactly the order load reads: time, six header strings,
				// count, then four strings per track.
				out.writeLong(System.currentTimeMillis());
				for (String s : new String[] { playlist.id, playlist.title, playlist.description,
						playlist.artworkUrl, playlist.author, playlist.link }) {
					writeString(out, s);
				}
				out.writeInt(playlist.tracks.size());
				for (AudioItem item : playlist.tracks) {
					for (String s : new String[] { item.title, item.description, item.url, item.type }) {
						writeString(out, s);
					}
				}
			} finally {
				out.close();
				finish();
			}
		}

		/**
		 * The loaded playlist, or the one given to save; null after a cancelled load.
		 */
		public Playlist getPlaylist(Context context) {
			return playlist;
		}

		public boolean hasFailed() {
			// Also true before any load, since the no-argument constructor leaves playlist null.
			return playlist == null;
		}

		public boolean isCancelled() {
			return loadMode == LoadMode.CANCELLED;
		}

		public boolean isLoading() {
			return loadMode == LoadMode.LOADING;
		}

		public boolean isSaving() {
			return loadMode == LoadMode.SAVING;
		}

		// A cancel set by another thread is never overwritten.
		private void start(LoadMode mode) {
			// Example: a cancel during load sets CANCELLED; the later finish calls start(DONE),
			// which keeps CANCELLED, so isCancelled stays true.
			if (!isCancelled()) {
				loadMode = mode;
			}
		}

		private void finish() {
			start(LoadMode.DONE);
		}

		private static String readString(DataInputStream in) throws IOException {
			// Each string is stored as a presence flag followed, if present, by writeUTF's
			// modified UTF-8, which lets null fields round-trip.
			return in.readBoolean() ? in.readUTF() : null;
		}

		private static void writeString(DataOutputStream out, String s) throws IOException {
			out.writeBoolean(s != null);
			if (s != null) {
				// writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes,
				// which fails the save.
				out.writeUTF(s);
			}
		}
	}

	/**
	 * Builds a playlist from a screen's four string-arrays, one AudioItem per file, with the four
	 * header fields copied from the public fields. A cancel from another thread stops it between
	 * items, and getPlaylist then returns null.
	 */
	public static class PlaylistExpander {
		public String description;
		public String artworkUrl;
		public String author;
		public String link;
		private final Playlist playlist;
		private volatile boolean started;
		private volatile boolean finished;
		private volatile boolean cancelled;

		public PlaylistExpander(String id, String title) {
			playlist = new Playlist(id, title);
		}

		/**
		 * titles, descriptions and trackTypes must be at least as long as files, since they are
		 * indexed by its positions. The header fields are copied at this point, so set them before
		 * calling.
		 */
		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			started = true;
			playlist.description = description;
			playlist.artworkUrl = artworkUrl;
			playlist.author = author;
			playlist.link = link;
			for (int i = 0; i < files.length && !cancelled; i++) {
				playlist.tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
			}
			finished = true;
			return this;
		}

		public Playlist getPlaylist() {
			// A cancel at any time, even after expand has finished, hides the playlist.
			return cancelled ? null : playlist;
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isRunning() {
			// True only between the start and the end of expand.
			return started && !finished;
		}

		public boolean isPending() {
			return !started;
		}
	}
}
