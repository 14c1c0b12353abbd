/*
 * Parses the ID3v2 tag from the leading bytes of an audio file into four text fields, each of
 * which stays an empty string when its frame is absent. read walks the frame headers one after
 * another, using number to decode the sizes and text to decode the four frames it keeps. Every
 * other frame is skipped by its size.
 */
package com.sollefen.dosendev;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A track's artist, album, year and genre, read from the ID3v2 tag at the start of its file. */
public class TrackDetails {
	public String artist = "";
	public String album = "";
	public String year = "";
	public String genre = "";

	/**
	 * Reads the ID3v2.2, v2.3 or v2.4 tag at the start of data, as far as data goes; null when
	 * data has no tag. Genre is the frame's text as it stands, e.g. "(17)".
	 */
	public static TrackDetails read(byte[] data) {
		if (data == null || data.length < 10
				|| data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
			return null;
		}
		int version = data[3];
		// v2.2 frames have 3-byte ids and sizes and no flags; v2.4 sizes are syncsafe.
		int idLength = version == 2 ? 3 : 4;
		int headerLength = version == 2 ? 6 : 10;
		// The tag size is syncsafe, 7 bits per byte, and excludes the 10-byte header; size bytes
		// 00 00 02 01 give 2*128+1 = 257, so frames end at offset 267, or at the end of data if
		// that comes first.
		int end = Math.min(data.length, 10 + number(data, 6, 4, 7));
		TrackDetails details = new TrackDetails();
		int pos = 10;
		// A zero byte where a frame id would start marks padding, so reading stops there.
		while (pos + headerLength <= end && data[pos] != 0) {
			String id = new String(data, pos, idLength, StandardCharsets.ISO_8859_1);
			int size = number(data, pos + idLength, idLength, version == 4 ? 7 : 8);
			pos += headerLength;
			// A zero, negative or overlong size ends the walk and keeps the fields found so far; a
			// 4-byte non-syncsafe size with its top bit set comes out negative here.
			if (size < 1 || size > end - pos) {
				break;
			}
			switch (id) {
				case "TPE1": case "TP1": details.artist = text(data, pos, size); break;
				case "TALB": case "TAL": details.album = text(data, pos, size); break;
				case "TYER": case "TDRC": case "TYE": details.year = text(data, pos, size); break;
				case "TCON": case "TCO": details.genre = text(data, pos, size); break;
				default: break;
			}
			pos += size;
		}
		return details;
	}

	/** A big-endian number of count bytes, bits bits of each used (7 for syncsafe). */
	private static int number(byte[] data, int offset, int count, int bits) {
		int value = 0;
		for (int i = offset; i < offset + count; i++) {
			// Masking drops the sign a byte gets when widened to int, and for syncsafe bytes also
			// the unused top bit; for example, bytes 0x01 0xFF read with 8 bits give 0x01FF = 511.
			value = value << bits | data[i] & (1 << bits) - 1;
		}
		return value;
	}

	/** A text frame's first string; its first byte gives the encoding. */
	private static String text(byte[] data, int offset, int length) {
		Charset charset;
		switch (data[offset]) {
			case 0: charset = StandardCharsets.ISO_8859_1; break;
			case 3: charset = StandardCharsets.UTF_8; break;
			// 1 is UTF-16 with a byte order mark, 2 UTF-16BE, which UTF_16 reads without one.
			default: charset = StandardCharsets.UTF_16; break;
		}
		// The frame size is at least 1 here, so the length is never negative; a one-byte frame
		// gives an empty string.
		String text = new String(data, offset + 1, length - 1, charset);
		// Only the text up to the first NUL is kept, which drops any further strings or padding.
		int nul = text.indexOf('\0');
		return nul < 0 ? text : text.substring(0, nul);
	}
}
