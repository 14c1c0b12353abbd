package com.sollefen.dosendev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An image view that adjusts its width, its height or both to preserve the aspect ratio of its
 * drawable. The available space can be limited by a ratio of the size of a referenced ancestor view.
 */
public class AspectRatioImageView extends ImageView {

    private final double widthRatio;
    private final double heightRatio;
    private final int referenceViewId;
    private final boolean adjustHeight;
    private final boolean adjustWidth;

    public AspectRatioImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.AspectRatioImageView, defStyleAttr, 0);
        // The adjust attribute is a bit set: bit 1 adjusts height and bit 2 adjusts width, so 3
        // adjusts both.
        adjustHeight = (typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 1) == 1;
        adjustWidth = (typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 2) == 2;
        // -1 means no reference view and is checked as a sentinel in onMeasure.
        referenceViewId = typedArray.getResourceId(R.styleable.AspectRatioImageView_referenceView, -1);
        // Both ratios default to 1; when both are 1, onMeasure skips the ancestor search.
        widthRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1f);
        heightRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1f);
        // Recycle only after every value is read; the TypedArray must not be used after this.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int horizPadding = getPaddingLeft() + getPaddingRight();
        int vertPadding = getPaddingTop() + getPaddingBottom();

        // Available space excludes padding, and the padding is added back onto the final size.
        double availableWidth = MeasureSpec.getSize(widthMeasureSpec) - horizPadding;
        double availableHeight = MeasureSpec.getSize(heightMeasureSpec) - vertPadding;

        if (referenceViewId != -1 && (widthRatio != 1 || heightRatio != 1)) {
            View parentView = (View) getParent();

            // The search stops at the first ancestor with the id; if none matches, the spec sizes
            // stay as the limit.
            while (parentView != null) {
                if (parentView.getId() == referenceViewId) {
                    ViewGroup.LayoutParams referenceParams = parentView.getLayoutParams();

                    if (referenceParams != null) {
                        double scaledAvailableWidth;
                        double scaledAvailableHeight;

                        // A fixed layout size in pixels wins; MATCH_PARENT and WRAP_CONTENT are
                        // negative, so the measured size is used instead. For example, width 400,
                        // ratio 0.5 and padding 20 give 180.
                        if (referenceParams.width > 0) {
                            scaledAvailableWidth = referenceParams.width * widthRatio - horizPadding;
                        } else {
                            scaledAvailableWidth = parentView.getMeasuredWidth() * widthRatio - horizPadding;
                        }

                        if (referenceParams.height > 0) {
                            scaledAvailableHeight = referenceParams.height * heightRatio - vertPadding;
                        } else {
                            scaledAvailableHeight = parentView.getMeasuredHeight() * heightRatio - vertPadding;
                        }

                        // The limit can only shrink the available space; a result of zero or less
                        // is ignored.
                        if (scaledAvailableHeight > 0 && availableHeight > scaledAvailableHeight) {
                            availableHeight = scaledAvailableHeight;
                        }

                        if (scaledAvailableWidth > 0 && availableWidth > scaledAvailableWidth) {
                            availableWidth = scaledAvailableWidth;
                        }
                    }

                    // The search stops at the match even when it has no layout params.
                    break;
                }

                // The root's parent is not a view, and the search ends there.
                parentView = parentView.getParent() instanceof View ? (View) parentView.getParent() : null;
            }
        }

        Drawable drawable = getDrawable();

        if (drawable != null) {
            if (adjustHeight && adjustWidth) {
                // Adjust both width and height to scale image to fit smallest constraint
                double intrinsicWidth = drawable.getIntrinsicWidth();
                double intrinsicHeight = drawable.getIntrinsicHeight();

                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    // Uses the tighter of the two scales. For example, a 200x100 drawable in
                    // 300x300 gives min(1.5, 3) = 1.5, so 300x150 plus padding. Math.abs keeps the
                    // ratio non-negative when padding exceeds the spec size.
                    double ratio = Math.min(Math.abs(availableWidth / intrinsicWidth), Math.abs(availableHeight / intrinsicHeight));
                    // Adding 0.5 before the int cast rounds to the nearest pixel.
                    width = (int) (intrinsicWidth * ratio + 0.5) + horizPadding;
                    height = (int) (intrinsicHeight * ratio + 0.5) + vertPadding;

                    // EXACTLY makes ImageView take this size whatever the parent offered.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                } else {
                    // No intrinsic size so do not alter the size
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustHeight) {
                // Adjust the height to preserve the width/height ratio of the scaled image
                double intrinsicWidth = drawable.getIntrinsicWidth();

                if (intrinsicWidth > 0) {
                    // For example, width 300 with a 150x100 drawable gives ratio 2, so height 200
                    // plus vertical padding.
                    double ratio = availableWidth / intrinsicWidth;
                    double intrinsicHeight = drawable.getIntrinsicHeight();
                    double scaledHeight = intrinsicHeight * ratio;

                    // Scale height proportionally to preserve the width/height ratio of the image
                    height = (int) (scaledHeight + 0.5) + vertPadding;

                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                } else {
                    // No intrinsic width so do not alter height
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustWidth) {
                // Adjust the width to preserve the width/height ratio of the image
                double intrinsicHeight = drawable.getIntrinsicHeight();

                if (intrinsicHeight > 0) {
                    // For example, height 200 with a 100x50 drawable gives ratio 4, so width 400
                    // plus horizontal padding.
                    double ratio = availableHeight / intrinsicHeight;
                    double intrinsicWidth = drawable.getIntrinsicWidth();
                    double scaledWidth = intrinsicWidth * ratio;

                    width = (int) (scaledWidth + 0.5) + horizPadding;

                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    // No intrinsic height so do not alter width
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
