/*
 * Helpers shared by the Robolectric tests. They build striped bitmaps, write them to files and
 * decode them back, compare colours within JPEG tolerance, read the bitmap an ImageView shows, and
 * poll conditions while worker threads finish.
 */
package com.lorritia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Assert;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/** Shared by the tests: images written to files, and waiting for worker threads. */
public final class TestSupport {
	/** Idles the main looper until the condition holds, so the workers' messages get handled. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Checks every 5 milliseconds and fails with an AssertionError after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
		}
	}

	/** A bitmap of equal vertical stripes, one per colour. */
	public static Bitmap stripes(int width, int height, int... colors) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			// Stripe edges use integer division, so 1000 pixels with two colours split at 500, and
			// 4 pixels with four colours give one pixel each.
			canvas.drawRect(width * i / colors.length, 0, width * (i + 1) / colors.length, height, paint);
		}
		return bitmap;
	}

	public static Uri write(File file, Bitmap.CompressFormat format, Bitmap bitmap) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
		return Uri.fromFile(file);
	}

	/** Colours equal within a JPEG's error on each channel. */
	public static void assertNear(int expected, int actual) {
		// Shifts 0, 8 and 16 check blue, green and red to within 16 each; alpha is not compared.
		for (int shift = 0; shift < 24; shift += 8) {
			Assert.assertEquals((expected >> shift) & 0xff, (actual >> shift) & 0xff, 16);
		}
	}

	public static Bitmap decode(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	public static Bitmap shown(ImageView view) {
		// Returns null when nothing is shown; any other drawable must be a BitmapDrawable, or the
		// cast fails.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
