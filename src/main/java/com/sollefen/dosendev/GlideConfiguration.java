package com.sollefen.dosendev;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {

	@Override
	public final void a(f_2 decodeFormat) {
		// Prefers ARGB_8888 decoding, four bytes per pixel with alpha.
		final com.bumptech.glide.load.DecodeFormat preferredFormat =
				com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
		decodeFormat.g = preferredFormat;
	}
}
