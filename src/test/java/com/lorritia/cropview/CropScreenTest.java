/*
 * Robolectric tests of CropActivity and CropImageView. open starts the crop screen with a PNG
 * input, a JPEG output beside it and optional aspect and size extras. ok presses OK, waits for the
 * activity to finish and decodes the JPEG it wrote. drag maps an image point through the view's
 * image matrix and replays a touch drag, drawing a frame between moves. The later tests drive
 * TestActivity through pick, crop and display, and check BitmapUtils decoding.
 */
package com.lorritia.cropview;

import static com.lorritia.TestSupport.assertNear;
import static com.lorritia.TestSupport.decode;
import static com.lorritia.TestSupport.shown;
import static com.lorritia.TestSupport.stripes;
import static com.lorritia.TestSupport.waitUntil;
import static com.lorritia.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lorritia.bitmap.BitmapUtils;
import com.lorritia.bitmap.FileUtils;
import com.lorritia.bitmap.MatrixUtils;
import com.lorritia.cropimage.CropActivity;
import com.lorritia.cropimage.TestActivity;
import com.solbetix.ids.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropScreenTest {
	private File output;
	private CropActivity activity;
	private CropImageView view;

	/** Starts the crop screen on a 1000x600 image, red on the left half and blue on the right. */
	private void open(int... aspectAndSize) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
		File input = File.createTempFile("input", ".png");
		intent.putExtra(CropActivity.EXTRA_INPUT,
				write(input, Bitmap.CompressFormat.PNG, stripes(1000, 600, Color.RED, Color.BLUE)));
		output = new File(input.getPath() + ".jpg");
		intent.putExtra(CropActivity.EXTRA_OUTPUT, Uri.fromFile(output));
		// Extras are filled in this order, so two numbers give only the aspect ratio and four give
		// both the aspect and the output size.
		String[] names = { CropActivity.EXTRA_ASPECT_X, CropActivity.EXTRA_ASPECT_Y, CropActivity.EXTRA_OUTPUT_X,
				CropActivity.EXTRA_OUTPUT_Y };
		for (int i = 0; i < aspectAndSize.length; i++) {
			intent.putExtra(names[i], aspectAndSize[i]);
		}
		// setup takes the activity through create, start, resume and visible, so the view is laid
		// out before any drag.
		activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		view = activity.findViewById(ViewIds.cropImageView);
	}

	private Bitmap ok() throws Exception {
		activity.onClickOk(null);
		// The result code and the file are checked only once the activity has finished.
		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return decode(output);
	}

	/** Renders the view, as a device does between touches; the crop rectangle follows the drawing. */
	private void frame() {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Drags from a point of the image by (dx, dy) view pixels in some steps. */
	private void drag(float imageX, float imageY, float dx, float dy, int steps) {
		float[] p = { imageX, imageY };
		// The point is given in image pixels and mapped to view pixels, so the same image point is
		// hit whatever scale the view fitted.
		view.getImageMatrix().mapPoints(p);
		frame();
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		for (int i = 1; i <= steps; i++) {
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, p[0] + dx * i / steps,
					p[1] + dy * i / steps, 0));
			frame();
		}
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0] + dx, p[1] + dy, 0));
	}

	private float scale() {
		return MatrixUtils.getScaleX(view.getImageMatrix());
	}

	@Test
	public void okWritesTheCentredCropAsJpegAndFinishes() throws Exception {
		open();
		Bitmap jpeg = ok();
		// The default rectangle is a 480 square centred on the 1000x600 image, spanning x 260 to
		// 740, so it holds red on its left and blue on its right.
		assertEquals(480, jpeg.getWidth());
		assertEquals(480, jpeg.getHeight());
		assertNear(Color.RED, jpeg.getPixel(10, 240));
		assertNear(Color.BLUE, jpeg.getPixel(470, 240));
	}

	@Test
	public void aspectShapesTheRectangleAndOutputSizeScalesTheJpeg() throws Exception {
		open(4, 3);
		Bitmap jpeg = ok();
		// At 4:3 the width stays 480 and the height becomes 360. An aspect of 0,0 with an output
		// of 300x200 gives a JPEG of exactly that size.
		assertEquals(480, jpeg.getWidth());
		assertEquals(360, jpeg.getHeight());
		open(0, 0, 300, 200);
		jpeg = ok();
		assertEquals(300, jpeg.getWidth());
		assertEquals(200, jpeg.getHeight());
	}

	@Test
	public void dragInsideMovesAndDragOnAnEdgeResizesWhatOkWrites() throws Exception {
		open();
		// Dragging the middle of the rectangle 400 view pixels to the right keeps it 480 wide, and
		// its left edge now lies in the blue half, past x 500.
		drag(500, 300, 400, 0, 4);
		Bitmap jpeg = ok();
		assertEquals(480, jpeg.getWidth(), 1);
		assertNear(Color.BLUE, jpeg.getPixel(2, 240));

		open();
		// Dragging the right edge at x 740 left by 32 view pixels takes about 100 image pixels off
		// at the fitted scale. That leaves roughly 380, with the left edge still in red.
		drag(740, 300, -32, 0, 1);
		jpeg = ok();
		assertEquals(380, jpeg.getWidth(), 3);
		assertEquals(480, jpeg.getHeight());
		assertNear(Color.RED, jpeg.getPixel(2, 240));
	}

	@Test
	public void hitTestMissesOutsideAndTakesTheCornerWithARatio() throws Exception {
		open();
		// x 100 lies left of the rectangle's edge at 260, so the drag hits nothing; the crop stays
		// 480 wide with red at its left.
		drag(100, 300, 200, 0, 1);
		assertEquals(480, view.getCroppedImage().getWidth());
		assertEquals(Color.RED, view.getCroppedImage().getPixel(2, 240));

		open(4, 3);
		// With a fixed 4:3 ratio, a diagonal drag at the right edge still shrinks the rectangle
		// and keeps its proportions.
		drag(740, 300, -40, -40, 4);
		Bitmap crop = view.getCroppedImage();
		assertTrue(crop.getWidth() < 480);
		assertEquals(4f / 3, crop.getWidth() / (float) crop.getHeight(), 0.02);
	}

	@Test
	public void resizeStopsAboveTheMinimumAndReleaseZoomsUpToTheCap() throws Exception {
		open();
		float fitted = scale();
		// A hundred small steps pull the right edge well past the left one, yet the width settles
		// at a minimum between 15 and 60 image pixels.
		drag(740, 300, -400, 0, 100);
		int width = view.getCroppedImage().getWidth();
		assertTrue(width > 15 && width < 60);
		// Release zooms until the rectangle, 480 image pixels high, fills half the view's height.
		waitUntil(() -> Math.abs(scale() - view.getHeight() / 2f / 480) < 0.01);

		// The zoom cap is four times the larger of the image-to-view ratios. Zooming by 1000 at a
		// point stops at the fitted scale times that cap.
		assertEquals(Math.max(1000 / (float) view.getWidth(), 600 / (float) view.getHeight()) * 4, view.maxScale, 0.01);
		view.zoomAt(1000, 10, 10);
		assertEquals(fitted * view.maxScale, scale(), 0.01);
	}

	@Test
	public void okClosesTheOutputAndAnUnwritableOutputCancels() throws Exception {
		open();
		boolean[] closed = { false };
		// Replaces the stream for the output Uri so the test can see that OK closes it.
		shadowOf(activity.getContentResolver()).registerOutputStream(Uri.fromFile(output), new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		activity.onClickOk(null);
		waitUntil(activity::isFinishing);
		assertTrue(closed[0]);

		open();
		// A directory at the output path makes the write fail, which must cancel the result and
		// dismiss the progress dialog.
		output.mkdir();
		activity.onClickOk(null);
		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void dragMovesOnlyTheRectangleWhenTheViewSitsBelowAnother() {
		view = new CropImageView(RuntimeEnvironment.getApplication());
		// The view sits 100 pixels down. A drag inside the rectangle must still leave the image
		// matrix's vertical translation at 0.
		view.layout(0, 100, 400, 500);
		view.setImageBitmap(stripes(400, 400, Color.RED));
		drag(200, 200, 10, 10, 1);
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		assertEquals(0, values[Matrix.MTRANS_Y], 0.01);
	}

	@Test
	public void cancelFinishesWithoutWriting() throws Exception {
		open();
		activity.onClickCancel(null);
		assertTrue(activity.isFinishing());
		assertFalse(output.exists());
	}

	@Test
	public void missingExtrasOrAnUnreadableImageFinish() throws Exception {
		Intent empty = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class);
		assertTrue(Robolectric.buildActivity(CropActivity.class, empty).setup().get().isFinishing());
		File text = File.createTempFile("text", ".txt");
		// A text file given as input cannot be decoded, so the activity finishes during setup.
		Intent unreadable = new Intent(empty).putExtra(CropActivity.EXTRA_INPUT, Uri.fromFile(text))
				.putExtra(CropActivity.EXTRA_OUTPUT, Uri.fromFile(text));
		assertTrue(Robolectric.buildActivity(CropActivity.class, unreadable).setup().get().isFinishing());
	}

	/** Robolectric's MediaStore.Images.Media.getBitmap gives a blank 100x100; this runs the framework's own. */
	@Implements(MediaStore.Images.Media.class)
	public static class RealGetBitmap {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// The reflector method is marked Direct, so it calls the framework's own static method
			// instead of recursing into this shadow.
			return reflector(Media.class).getBitmap(resolver, uri);
		}

		@ForType(MediaStore.Images.Media.class)
		interface Media {
			@Static
			@Direct
			Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
		}
	}

	@Test
	@Config(shadows = RealGetBitmap.class)
	public void testActivityPicksCropsTo300AndShowsTheResult() throws Exception {
		TestActivity demo = Robolectric.setupActivity(TestActivity.class);
		ShadowActivity shadow = shadowOf(demo);
		ImageView imageView = demo.findViewById(ViewIds.imageView);
		demo.onClick(null);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A RESULT_OK that carries no data must start nothing.
		shadow.receiveResult(pick, Activity.RESULT_OK, null);
		assertNull(shadow.peekNextStartedActivity());

		File input = File.createTempFile("picked", ".png");
		Uri picked = write(input, Bitmap.CompressFormat.PNG, stripes(1000, 600, Color.RED, Color.BLUE));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivity();
		assertEquals(picked, crop.getParcelableExtra(CropActivity.EXTRA_INPUT));
		// The demo always asks for the same temporary file, so FileUtils can name the expected
		// Uri.
		assertEquals(Uri.fromFile(FileUtils.getTempFile("imageCrop", "imageCrop")),
				crop.getParcelableExtra(CropActivity.EXTRA_OUTPUT));
		activity = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		view = activity.findViewById(ViewIds.cropImageView);
		// The picked image is the same 1000x600 one, so the rectangle is 480 high here too.
		assertEquals(480, view.getCroppedImage().getHeight());
		activity.onClickOk(null);
		waitUntil(activity::isFinishing);

		// The crop screen's own result intent is handed back to the demo, which then shows a
		// 300x300 bitmap.
		shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		Bitmap result = shown(imageView);
		assertEquals(300, result.getWidth());
		assertEquals(300, result.getHeight());
	}

	@Test
	public void decodeSampledBitmapTakesTheSmallerRatioAndScaleBitmapEachAxis() throws Exception {
		File big = File.createTempFile("big", ".png");
		Uri uri = Uri.parse("content://photos/big");
		write(big, Bitmap.CompressFormat.PNG, stripes(3000, 2000, Color.GREEN));
		byte[] png = Files.readAllBytes(big.toPath());
		List<Boolean> open = new ArrayList<>();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Each opened stream marks its own slot as open until it is closed, so the test can check
		// that every stream decodeSampledBitmap opens is closed again.
		shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
			int index = open.size();
			open.add(true);
			return new ByteArrayInputStream(png) {
				@Override
				public void close() {
					open.set(index, false);
				}
			};
		});
		Bitmap decoded = BitmapUtils.decodeSampledBitmap(resolver, uri);
		assertFalse(open.contains(true));
		// 3000x2000 comes back as 1500x1000, a sampling by 2.
		assertEquals(1500, decoded.getWidth());
		assertEquals(1000, decoded.getHeight());

		Bitmap scaled = BitmapUtils.scaleBitmap(stripes(400, 200, Color.RED, Color.BLUE), 200, 200);
		assertEquals(200, scaled.getWidth());
		assertEquals(200, scaled.getHeight());
		// Stretching 400x200 to 200x200 halves only the width, so the colour boundary moves from x
		// 200 to 100, between pixels 90 and 110.
		assertEquals(Color.RED, scaled.getPixel(90, 100));
		assertEquals(Color.BLUE, scaled.getPixel(110, 100));
	}
}
