/*
 * A holder that cannot be instantiated; other classes read and write its two package-private
 * static fields directly.
 */
package com.sollefen.dosendev;

/**
 * The largest bitmap a hardware accelerated canvas can draw, recorded by
 * MaxTextureSizeLinearLayout on its first draw; 0 until then.
 */
final class TextureLimits {
	static int maxBitmapWidth;
	static int maxBitmapHeight;

	private TextureLimits() {
	}
}
