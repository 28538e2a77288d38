package com.lorritia.longan.sketch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static bitmap helpers. applyBrightness returns a new bitmap, while applyContrast and
 * overlayBitmap draw into the bitmap they are given, which therefore must be mutable for Canvas.
 */
public final class ImageFilters {

	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Unreadable files and mirrored or
	 * unknown orientations all give 0.
	 */
	public static final int readOrientation(String path) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int ret = 0;
		if (exif != null) {
			int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (tag) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				ret = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				ret = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				ret = 270;
				break;
			}
		}

		return ret;
	}

	/**
	 * 
	 * Method: <br>
	 * 1. Convert image gray. <br>
	 * 2. Convert image reverse. <br>
	 * 3. Filter the reversed image with a 3x3 minimum <br>
	 * 4. Blend images
	 * 
	 * @param bmp
	 *            source
	 * @return pencil sketch for input
	 */
	public static Bitmap pencilSketch(Bitmap bmp) {
		// Convert image to grayscale

		int width = bmp.getWidth();
		int height = bmp.getHeight();

		int[] oldPx = new int[width * height];
		bmp.getPixels(oldPx, 0, width, 0, 0, width, height);

		// Convert one pass.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index = y * width + x;
				int colour = oldPx[index];
				int red = (colour & 0x00FF0000) >> 16;
				int green = (colour & 0x0000FF00) >> 8;
				int blue = (colour & 0x000000FF);
				int newRed = (int) (red * 0.299f + green * 0.587f + blue * 0.114f);
				oldPx[index] = (255 << 24) | (newRed << 16) | (newRed << 8)
						| newRed;
			}
		}

		// Invert pixels.
		int length = oldPx.length;
		int[] newPx = new int[length];

		// Reading only the low byte is enough because every channel now holds the same gray value.
		for (int i = 0; i < newPx.length; i++) {
			int oldcolor = oldPx[i];
			int lowbyte = oldcolor & 0xff;
			int newBright = 0xff - lowbyte;
			int newcolor = newBright << 16 | newBright << 8 | newBright;
			newPx[i] = 0xff000000 | newcolor;
		}

		// 2 pass: Blur the bitmap.
		int[] blurryPx = new int[width * height];

		// Takes the per-channel minimum over each pixel's 3x3 neighbourhood. Neighbours outside
		// the image are skipped, so a corner uses 4 pixels and an edge pixel 6.
		int newIndex = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int red = 0;
				int green = 0;
				int blue = 0;
				int alpha = 0;
				int mcolor = 0xffffffff;
				int pcolor;

				for (int my = -1; my <= 1; my++) {
					int iy = y + my;
					if ((0 > iy) || (iy >= height)) {
						continue;
					}

					int moffset = iy * width;
					for (int mx = -1; mx <= 1; mx++) {
						int ix = x + mx;
						if ((0 > ix) || (ix >= width)) {
							continue;
						}

						int index = moffset + ix;

						pcolor = 0xffffffff & newPx[index];

						alpha = 0xff & (pcolor >> 24);
						red = 0xff & (pcolor >> 16);
						green = 0xff & (pcolor >> 8);
						blue = 0xff & pcolor;

						// Mins MODE.
						int malpha = 0xff & (mcolor >> 24);
						int mred = Math.min(0xff & (mcolor >> 16), red);
						int mgreen = Math.min(0xff & (mcolor >> 8), green);
						int mblue = Math.min(0xff & mcolor, blue);

						if (malpha != 0xff) {
							int salpha = malpha * 0xff / 0xff;
							int nalpha = (0xff - salpha) * alpha / 0xff;
							mred = ColorMath.clamp((mred * salpha + red
									* nalpha)
									/ 0xff);
							mgreen = ColorMath
									.clamp((mgreen * salpha + green * nalpha)
											/ 0xff);
							mblue = ColorMath
									.clamp((mblue * salpha + blue * nalpha)
											/ 0xff);
							malpha = ColorMath.clamp(salpha + nalpha);
						}

						mcolor = (malpha << 24) | (mred << 16) | (mgreen << 8)
								| mblue;
					} // end x loop.
				} // end y loop

				blurryPx[newIndex++] = mcolor;
			}
		}

		// Color dodge: gray + gray * filtered / (255 - filtered)
		length = oldPx.length;
		for (int i = 0; i < length; i++) {
			int bright = oldPx[i] & 0xff;
			int bright2 = blurryPx[i] & 0xff;

			// 255 is lowered to 254 so the divisor is never zero.
			if (bright2 == 0xff) {
				--bright2;
			}

			bright = bright * bright2 / (0xff - bright2) + bright;

			if (bright > 0xff) {
				bright = 0xff;
			}

			oldPx[i] = 0xff000000 | (bright << 16) | (bright << 8) | bright;
		}

		Bitmap newBm = Bitmap.createBitmap(oldPx, width, height,
				Bitmap.Config.ARGB_8888);
		return newBm;
	}

	/**
	 * Scales the RGB channels of the source image; the source will be modified.
	 * 
	 * @param source
	 * @param factor
	 *            factor the red, green and blue channels are multiplied by.
	 * @return the source image after scaling.
	 */
	public static final Bitmap applyContrast(Bitmap source, float factor) {
		// Null or empty input is returned unchanged. Otherwise R, G and B are multiplied by factor
		// in place, with alpha untouched: 0.5 turns 200 into 100, and results above 255 saturate.
		if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
			return source;
		}

		ColorMatrix cm = new ColorMatrix();
		cm.set(new float[] { factor, 0, 0, 0, 0, 0, factor, 0, 0, 0, 0, 0, factor, 0, 0, 0, 0,
				0, 1, 0 });

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(source).drawBitmap(source, 0, 0, paint);

		return source;
	}

	/**
	 * <p>
	 * Draws the frame image, scaled to the target's size, over the target. <br>
	 * Also, the memory of frameImage will be recycled.
	 * </p>
	 * 
	 * @param target
	 * @param frameImage
	 * @return the target bitmap after overlay.
	 */
	public static Bitmap overlayBitmap(Bitmap target, Bitmap frameImage) {
		// A null target gives null. A null frame returns the target unchanged without recycling
		// anything.
		if (target == null)
			return null;

		if (frameImage == null)
			return target;

		// scaleFrame
		Bitmap scaledFrame = null;
		try {
			// Scaled without filtering to exactly the target size; transparent areas of the frame
			// let the target show through.
			scaledFrame = Bitmap.createScaledBitmap(frameImage,
					target.getWidth(), target.getHeight(), false);
		} catch (OutOfMemoryError e) {
			System.gc();
			scaledFrame = Bitmap.createScaledBitmap(frameImage,
					target.getWidth(), target.getHeight(), false);
		}

		// Draw image
		new Canvas(target).drawBitmap(scaledFrame, 0, 0, null);

		// The caller's frameImage is recycled here and must not be used after this call.
		frameImage.recycle();
		return target;
	}

	/**
	 * Adds an offset to the RGB channels of the input image.
	 * 
	 * @param source
	 * @param offset
	 *            offset added to the red, green and blue channels
	 * @return new bitmap if input is not empty, otherwise return the source.
	 */
	public static final Bitmap applyBrightness(Bitmap source, float offset) {
		// Returns a new ARGB_8888 bitmap with offset added to R, G and B, alpha unchanged and the
		// source untouched: -127 turns 200 into 73, with results clamped to 0..255. Null or empty
		// input returns the source itself, with no copy.
		if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
			return source;
		}

		Bitmap bmp = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);

		ColorMatrix cm = new ColorMatrix();
		cm.set(new float[] { 1, 0, 0, 0, offset, 0, 1, 0, 0, offset, 0, 0, 1, 0, offset, 0, 0,
				0, 1, 0 });

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));

		new Canvas(bmp).drawBitmap(source, 0, 0, paint);

		return bmp;
	}

	/**
	 * 
	 * <p>
	 * Blends the second bitmap, scaled to the first one's size, with the
	 * first bitmap channel by channel and returns the result as a new bitmap.
	 * </p>
	 */
	public static Bitmap blendPixels(Bitmap bitmap1, Bitmap bitmap2) {

		// bitmap1 sets the size and bitmap2 is stretched to it. Neither input is modified or
		// recycled; the caller owns both and the returned bitmap.
		int width = bitmap1.getWidth();
		int height = bitmap1.getHeight();

		Bitmap scaledBitmap2 = Bitmap.createScaledBitmap(bitmap2, width, height,
				false);

		int[] oldPx = new int[width * height];
		bitmap1.getPixels(oldPx, 0, width, 0, 0, width, height);

		int[] topPx = new int[width * height];
		scaledBitmap2.getPixels(topPx, 0, width, 0, 0, width, height);

		// Blend pixels
		for (int i = 0; i < oldPx.length; i++) {
			int srcTop = topPx[i];
			int srcBottom = oldPx[i];

			// Blend mode color
			int red = ColorMath.vividLight((srcBottom >> 16) & 0xff,
					(srcTop >> 16) & 0xff);
			int green = ColorMath.vividLight((srcBottom >> 8) & 0xff,
					(srcTop >> 8) & 0xff);
			int blue = ColorMath.vividLight((srcBottom) & 0xff, (srcTop) & 0xff);

			// Clamping keeps each result within 8 bits so it cannot spill into the neighbouring
			// channel when packed.
			red = ColorMath.clamp(red);
			green = ColorMath.clamp(green);
			blue = ColorMath.clamp(blue);

			// Blend mode alpha
			int alpha = ColorMath.vividLight((srcBottom >> 24) & 0xff,
					(srcTop >> 24) & 0xff);
			alpha = ColorMath.clamp(alpha);

			oldPx[i] = (alpha << 24) | (red << 16) | (green << 8) | (blue);
		}

		// Garbage collection
		scaledBitmap2.recycle();

		Bitmap newBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		newBitmap.setPixels(oldPx, 0, width, 0, 0, width, height);

		return newBitmap;
	}

	/**
	 * Save image to file with format/quality.
	 * 
	 * @param sourceBmp
	 * @param targetPath
	 * @param format
	 * @param quality
	 *            (0~100)
	 * @throws IOException
	 */
	public static final void save(Bitmap sourceBmp, String targetPath,
			Bitmap.CompressFormat format, int quality) throws IOException {
		// Quality runs 0..100 and is ignored by lossless formats such as PNG. An existing file at
		// targetPath is overwritten.
		File file = new File(targetPath);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		try {
			sourceBmp.compress(format, quality, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}
}
