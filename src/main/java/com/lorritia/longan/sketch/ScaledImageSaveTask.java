/*
 * Worker that shrinks an image file in place. It reads the image bounds, decodes with a sample
 * size, and scales so the longer side is at most 800 pixels. It then rotates by the angle
 * ImageFilters.readOrientation reports and overwrites the same path as JPEG at quality 100. A
 * failed decode sends 104 and stops; otherwise doneWhat is sent after the write attempt.
 */
package com.lorritia.longan.sketch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;

final class ScaledImageSaveTask implements Runnable {
	final MainActivity activity;

	private final String path;
	/**
	 * The caller chooses this code, so the same task can drive different MainMessageHandler
	 * branches.
	 */
	private final int doneWhat;

	ScaledImageSaveTask(MainActivity activity, String path, int doneWhat) {
		this.activity = activity;
		this.path = path;
		this.doneWhat = doneWhat;
	}

	@Override
	public final void run() {
		String filePath = this.path;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the width and height, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		int height = options.outHeight;
		int width = options.outWidth;

		final float size = 800F;
		int inSampleSize = 1;
		if (height > size || width > size) {
			if (width > height) {
				// The sample size comes from the shorter side. A 4000x3000 image gives
				// round(3000/800)=4 and decodes at 1000x750, while 900x600 gives round(0.75)=1.
				inSampleSize = Math.round(height / size);
			} else {
				inSampleSize = Math.round(width / size);
			}
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap tmp = BitmapFactory.decodeFile(filePath, options);

		if (tmp == null) {
			activity.handler.sendEmptyMessage(104);

			return;
		}

		int targetWidth = tmp.getWidth();
		int targetHeight = tmp.getHeight();
		int scaledWidth = 800;
		int scaledHeight = 800;

		// Continuing 1000x750: width is the longer side, so it becomes 800 and height becomes
		// (int)(800/1000*750)=600.
		if (targetWidth > scaledWidth || targetHeight > scaledHeight) {
			int w = 0;
			int h = 0;

			if (targetWidth > targetHeight) {
				w = scaledWidth;
				h = (int) (scaledWidth / (float) targetWidth * targetHeight);
			} else {
				h = scaledHeight;
				w = (int) (targetWidth * (scaledHeight / (float) targetHeight));
			}

			Bitmap scaled = Bitmap.createScaledBitmap(tmp, w, h, false);
			// createScaledBitmap can return the source object when the size is unchanged, so tmp
			// is recycled only when a new bitmap comes back.
			if (tmp != scaled) {
				tmp.recycle();
			}

			tmp = scaled;
		}

		int orientation = ImageFilters.readOrientation(this.path);
		// A nonzero angle such as 90 redraws the bitmap rotated, which swaps width and height.
		if (orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			Bitmap rotated = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, false);

			tmp = rotated;
		}

		try {
			// The result overwrites the source file; an IOException is only logged, and doneWhat
			// is still sent.
			ImageFilters.save(tmp, this.path, Bitmap.CompressFormat.JPEG, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (tmp != null) {
			tmp.recycle();
		}

		activity.handler.sendEmptyMessage(this.doneWhat);
	}
}
