/*
 * Serializable record of one URI's download: its path, progress, status and saved flag, which
 * default to "", 0, NONE and false.
 */
package com.sollefen.dosendev;

import java.io.Serializable;

/**
 * One entry of an AudioCacheMap: where the file of a URI is kept and how far it got. saved is true
 * only while the downloaded file is kept.
 */
public class CacheItem implements Serializable {
	/**
	 * Fixed so that files written by AudioCacheSaver stay readable while the fields keep
	 * compatible types.
	 */
	private static final long serialVersionUID = 1L;

	public enum Status {
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY
	}

	String path = "";
	int progress;
	Status status = Status.NONE;
	boolean saved;

	/**
	 * Stands for a URI that is not in the map.
	 */
	static CacheItem empty() {
		return new CacheItem();
	}
}
