/*
 * Holds per-URI download records in a HashMap and implements AudioCacheStore over it. Setters go
 * through obtain, which inserts a fresh CacheItem for an unknown URI, while getters go through
 * getItem, which hands back a throwaway empty item and never inserts. Only setStatus reports to
 * the listener, and only after the new status is stored. Parceling carries just the items map as
 * one Serializable, so a copy made from a parcel starts with no listener.
 */
package com.sollefen.dosendev;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The AudioCacheStore kept in memory. It travels to and from AudioCacheSaver and AudioCacheLoader
 * as a Parcelable, and they keep its items in its file, serialized. The listener is not carried
 * along.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {

	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
		@Override
		@SuppressWarnings("unchecked")
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			map.items.putAll((HashMap<String, CacheItem>) in.readSerializable());
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	final HashMap<String, CacheItem> items = new HashMap<>();

	private StatusListener listener;

	/**
	 * Inserts on first use so that a later getItem or contains sees the URI; every setter relies
	 * on this.
	 */
	private CacheItem obtain(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// A new empty item each time, so a caller that changes it leaves the map untouched.
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * A directory in the app's private files, so the downloads are kept until deleted.
	 */
	@Override
	public String getCacheDirPath() {
		return new File(AndromoApplication.getAppContext().getFilesDir(), "audio_cache").getPath();
	}

	@Override
	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String fromUri, int progress) {
		obtain(fromUri).progress = progress;
	}

	@Override
	public void setProgressAndStatus(String fromUri, int progress, CacheItem.Status status) {
		// Progress is stored first, so a listener woken by the status change already reads the new
		// progress.
		setProgress(fromUri, progress);
		setStatus(fromUri, status);
	}

	@Override
	public void setStatus(String fromUri, CacheItem.Status status) {
		obtain(fromUri).status = status;
		if (listener != null) {
			listener.onStatusChanged(fromUri, status);
		}
	}

	@Override
	public void setPath(String fromUri, String toPath) {
		obtain(fromUri).path = toPath;
	}

	@Override
	public void setSaved(String fromUri, boolean isSaved) {
		obtain(fromUri).saved = isSaved;
	}

	@Override
	public boolean contains(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public boolean isCached(String fromUri) {
		return getItem(fromUri).saved;
	}

	@Override
	public CacheItem.Status getStatus(String fromUri) {
		return getItem(fromUri).status;
	}

	@Override
	public String getFilePath(String fromUri) {
		return getItem(fromUri).path;
	}

	@Override
	public String getFileName(String fromUri) {
		// For an unknown URI the path is "", so the name is "" too.
		return new File(getFilePath(fromUri)).getName();
	}

	/**
	 * The hash of the whole URI keeps apart files of the same name from different places; the
	 * name keeps the extension.
	 */
	@Override
	public String generatePath(String fromUri) {
		String name = Uri.parse(fromUri).getLastPathSegment();
		return new File(getCacheDirPath(),
				Integer.toHexString(fromUri.hashCode()) + (name != null ? "_" + name : "")).getPath();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the items go in and the listener is left out, matching CREATOR, which reads back
		// this single Serializable.
		dest.writeSerializable(items);
	}
}
