/*
 * Contract for the audio download cache, keyed by source URI: setters for progress, status, path
 * and the saved flag, lookups that accept unknown URIs, and helpers that derive a file location
 * from a URI.
 */
package com.sollefen.dosendev;

/**
 * The cache of downloaded audio files, keyed by the URI they came from. Setters add the URI when it
 * is not there yet; getters give empty values for a URI that is not there.
 */
public interface AudioCacheStore {
	CacheItem getItem(String fromUri);

	String getCacheDirPath();

	void setListener(StatusListener listener);

	void setProgress(String fromUri, int progress);

	void setProgressAndStatus(String fromUri, int progress, CacheItem.Status status);

	void setStatus(String fromUri, CacheItem.Status status);

	void setPath(String fromUri, String toPath);

	void setSaved(String fromUri, boolean isSaved);

	boolean contains(String fromUri);

	boolean isCached(String fromUri);

	CacheItem.Status getStatus(String fromUri);

	String getFilePath(String fromUri);

	String getFileName(String fromUri);

	String generatePath(String fromUri);
}
