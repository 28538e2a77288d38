/*
 * Draws an ImageView's content clipped to a rounded rectangle, then strokes a border along the
 * same rectangle. The setters only store a paint or radius value and invalidate. onDraw rebuilds
 * the rectangle and clip path from the current size, padding and stroke width on every draw, so
 * any change shows on the next frame.
 */
package com.lorritia.effectview.rounde;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView that draws its image inside rounded corners, with a border of its own colour on top.
 */
public class RoundedImageView extends ImageView {
	/**
	 * The stroke style is set in the constructor, so the width and colour from the setters draw an
	 * outline rather than a fill.
	 */
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private float cornerRadius;

	public RoundedImageView(Context context) {
		super(context);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderWidth(int width) {
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setCornerRadius(int radius) {
		cornerRadius = radius;
		invalidate();
	}

	/**
	 * Recycles the bitmap shown and clears the image.
	 */
	public void recycleImage() {
		Drawable drawable = getDrawable();
		// The view lets go of the drawable before its bitmap is recycled, so it is never asked to
		// draw a recycled bitmap.
		setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A stroke is centred on its path, so an inset of half its width keeps the whole border
		// inside the padding; a width of 4 moves each edge in by 2.
		float inset = borderPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);
		clip.reset();
		clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		// Saving and restoring around super.onDraw limits the clip to the image; the border drawn
		// afterwards is not clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
	}
}
