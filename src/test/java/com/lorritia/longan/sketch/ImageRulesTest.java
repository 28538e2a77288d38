/*
 * Robolectric tests that pin the numbers of the sketch image code: ScaledImageSaveTask's sizing,
 * EXIF orientation, the pencil sketch, ColorMath, blending, brightness, contrast and overlay. Each
 * test checks exact pixels or sizes on small striped bitmaps.
 */
package com.lorritia.longan.sketch;

import static com.lorritia.TestSupport.decode;
import static com.lorritia.TestSupport.stripes;
import static com.lorritia.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {
	private static int grey(int value) {
		return Color.rgb(value, value, value);
	}

	@Test
	public void scaledImageSaveTaskSamplesByTheShorterSideAndFitsTheLongerTo800() throws Exception {
		// Only create runs, which is enough for the task's handler to exist. The task then runs on
		// the test thread and rewrites each file in place.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		// 2000x1300 samples by 2 (the longer side would give 3 and 666x433) and fits to 800x520.
		int[][] cases = { { 2000, 1300, 800, 520 }, { 600, 1000, 480, 800 }, { 700, 500, 700, 500 } };
		// 600x1000 fits its longer side to 800, giving 480x800; 700x500 is already within 800, so
		// it keeps its size.
		for (int[] c : cases) {
			File file = File.createTempFile("scaled", ".jpg");
			write(file, Bitmap.CompressFormat.JPEG, stripes(c[0], c[1], Color.GREEN));
			new ScaledImageSaveTask(activity, file.getPath(), 100).run();
			Bitmap saved = decode(file);
			assertEquals(c[2], saved.getWidth());
			assertEquals(c[3], saved.getHeight());
		}
	}

	@Test
	public void readOrientationGivesTheTurnAndZeroForMirroredOrUnreadable() throws Exception {
		File file = File.createTempFile("exif", ".jpg");
		write(file, Bitmap.CompressFormat.JPEG, stripes(8, 8, Color.RED));
		// Only the three turns map to degrees. Mirrored values such as FLIP_HORIZONTAL and
		// TRANSPOSE give 0, as does a missing file.
		int[][] cases = { { ExifInterface.ORIENTATION_ROTATE_90, 90 }, { ExifInterface.ORIENTATION_ROTATE_180, 180 },
				{ ExifInterface.ORIENTATION_ROTATE_270, 270 }, { ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0 },
				{ ExifInterface.ORIENTATION_TRANSPOSE, 0 } };
		for (int[] c : cases) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
			exif.saveAttributes();
			assertEquals(c[1], ImageFilters.readOrientation(file.getPath()));
		}
		assertEquals(0, ImageFilters.readOrientation(file.getPath() + ".missing"));
	}

	@Test
	public void pencilSketchInvertsTakesThe3x3MinimumAndDodges() {
		// Greys 29 (blue) and 76 (red), inverted 226 and 179; the dodge of 29 under 179 gives 97.
		Bitmap sketch = ImageFilters.pencilSketch(stripes(4, 1, Color.BLUE, Color.RED, Color.BLUE, Color.BLUE));
		// At x 0 and 2, the red neighbour's 179 is the minimum, giving 97. Red dodged under its
		// own 179 gives 76*255/76, and the lone blue at x 3 under 226 gives 29*255/29; both reach
		// 255.
		int[] expected = { 97, 255, 97, 255 };
		for (int x = 0; x < 4; x++) {
			assertEquals(grey(expected[x]), sketch.getPixel(x, 0));
		}
	}

	@Test
	public void vividLightAndClampAtTheirBranchEdges() {
		// The pairs probe vividLight where its cases meet: a zero or full second value, and 128,
		// where 100 comes back unchanged. clamp limits results to 0 to 255.
		assertEquals(0, ColorMath.vividLight(200, 0));
		assertEquals(1, ColorMath.vividLight(128, 64));
		assertEquals(0, ColorMath.vividLight(0, 1));
		assertEquals(100, ColorMath.vividLight(100, 128));
		assertEquals(255, ColorMath.vividLight(100, 255));
		assertEquals(0, ColorMath.vividLight(0, 255));
		assertEquals(0, ColorMath.clamp(-1));
		assertEquals(7, ColorMath.clamp(7));
		assertEquals(255, ColorMath.clamp(256));
	}

	@Test
	public void blendPixelsStretchesTheSecondBitmapOverTheFirst() {
		Bitmap base = stripes(4, 4, grey(100));
		// The 2x2 blend is stretched over the 4x4 base, so each of its pixels covers a 2x2 block.
		// Its grey-128 left half leaves the base's 100, its black right half turns black, and the
		// base itself is unchanged.
		Bitmap blend = ImageFilters.blendPixels(base, stripes(2, 2, grey(128), Color.BLACK));
		assertEquals(4, blend.getWidth());
		assertEquals(grey(100), blend.getPixel(1, 3));
		assertEquals(Color.BLACK, blend.getPixel(2, 0));
		assertEquals(grey(100), base.getPixel(2, 0));
	}

	@Test
	public void brightnessOffsetMakesAClampedCopyAndContrastScalesInPlace() {
		Bitmap source = stripes(2, 2, grey(200));
		// applyBrightness returns a new bitmap and clamps each channel: 200+100 gives 255, and
		// 200-127 gives 73.
		Bitmap lighter = ImageFilters.applyBrightness(source, 100);
		assertNotSame(source, lighter);
		assertEquals(grey(255), lighter.getPixel(0, 0));
		assertEquals(grey(73), ImageFilters.applyBrightness(source, -127).getPixel(0, 0));
		assertEquals(grey(200), source.getPixel(0, 0));
		// applyContrast returns its own input, scaled in place, so 200 times 0.5 becomes 100.
		assertSame(source, ImageFilters.applyContrast(source, 0.5f));
		assertEquals(grey(100), source.getPixel(0, 0));
	}

	@Test
	public void overlayLaysTheFrameBorderOverTheTarget() {
		Bitmap target = stripes(8, 8, grey(100));
		Bitmap frame = stripes(4, 4, Color.RED);
		for (int i = 1; i <= 2; i++) {
			// The 4x4 red frame gets a transparent 2x2 centre, so over the 8x8 target its border
			// covers the corner while the middle keeps the target's grey.
			frame.setPixel(i, 1, Color.TRANSPARENT);
			frame.setPixel(i, 2, Color.TRANSPARENT);
		}
		// A null frame returns the target unchanged; with a frame, the target is drawn on and
		// returned, and the frame is recycled.
		assertSame(target, ImageFilters.overlayBitmap(target, null));
		assertSame(target, ImageFilters.overlayBitmap(target, frame));
		assertEquals(Color.RED, target.getPixel(0, 0));
		assertEquals(grey(100), target.getPixel(4, 4));
		assertTrue(frame.isRecycled());
	}
}
