/*
 * Filled in by Downloader.fetch and handed to onResult once per fetch.
 */
package com.sollefen.dosendev;

/** The outcome of a Downloader: failed, or the bytes fetched (null when the file gave none). */
public class DownloadResult {
	public boolean failed;
	public byte[] data;
}
