/*
 * A callback keyed by the item's source URI, receiving its new cache status.
 */
package com.sollefen.dosendev;

/**
 * Told of every status set on an AudioCacheStore item.
 */
public interface StatusListener {
	void onStatusChanged(String fromUri, CacheItem.Status status);
}
