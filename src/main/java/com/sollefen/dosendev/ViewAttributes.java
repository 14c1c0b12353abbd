package com.sollefen.dosendev;

/**
 * The attribute sets that the app's own views read.
 */
final class ViewAttributes {
	private ViewAttributes() {
	}

	static final class Styleable {
		/** adjust, referenceView, widthRatio, heightRatio, in that index order. */
		static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

		private Styleable() {
		}
	}
}
