/*
 * A callback taking the result of TrackDetails.read, which may be null.
 */
package com.sollefen.dosendev;

/** Receives the details read from a track's tag; null details when the file has no tag. */
public interface TrackDetailsListener {
	void onTrackDetails(TrackDetails details);
}
