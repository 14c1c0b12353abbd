package com.sollefen.dosendev;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A {@link LinearLayout} that records the maximum bitmap size of a hardware
 * accelerated {@link Canvas} on its first draw (API 14 and above).
 */
public class MaxTextureSizeLinearLayout extends LinearLayout {
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setWillNotDraw(true) by default for ViewGroups, force it to false here
		// so we can get the canvas for drawing.
		setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// setWillNotDraw(true) by default for ViewGroups, force it to false here
		// so we can get the canvas for drawing.
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The maximum bitmap size getters exist only from API 14, and the limit is taken only from
		// a hardware accelerated canvas.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& canvas.isHardwareAccelerated())
		{
			TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
		}

		// Skips onDraw from now on, so the limits are read at most once; a software first draw
		// leaves them unchanged.
		setWillNotDraw(true);
	}
}
