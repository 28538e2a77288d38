/*
 * Drives MainActivity under Robolectric through its photo paths: gallery pick then crop, camera
 * capture, the Sketch button and the promotion banner. Each test builds a created but not yet
 * started activity and plays the other apps by feeding results back through the ShadowActivity. It
 * waits for the activity's processing by polling until progressDialog is cleared. The camera and
 * CropActivity are both pointed at the same original file from fileStorage, so most checks decode
 * that file. MainMessageHandler is also called directly to pin down which message codes set the
 * image.
 */
package com.lorritia.longan.sketch;

import static com.lorritia.TestSupport.decode;
import static com.lorritia.TestSupport.shown;
import static com.lorritia.TestSupport.stripes;
import static com.lorritia.TestSupport.waitUntil;
import static com.lorritia.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lorritia.cropimage.CropActivity;
import com.lorritia.longan.sketchdxjzlvarnsep.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowActivity shadow;
	private File original;

	@Before
	public void setUp() {
		// Only create() runs here, so tests that need onStart or onResume, such as the promotion
		// check, drive the controller further themselves.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
		shadow = shadowOf(activity);
		// The camera and the crop are pointed at this file, and the activity rewrites it. Tests
		// decode it or spoil it directly.
		original = activity.fileStorage.getOriginalFile();
	}

	private View sketchButton() {
		return activity.findViewById(R.id.btn_sketch);
	}

	/** Plays the camera app: the photo lands in the requested file, then RESULT_OK. */
	private void takePhoto(Bitmap photo, int orientation) throws Exception {
		activity.findViewById(R.id.btn_camera).performClick();
		Intent capture = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(Uri.fromFile(original), output);
		// With a null photo the file keeps whatever is already there, which lets a test hand back
		// a spoiled or stale file with RESULT_OK.
		if (photo != null) {
			write(original, Bitmap.CompressFormat.JPEG, photo);
			// The EXIF orientation is written after the JPEG, so the activity's turn can be
			// checked from the saved width and height.
			ExifInterface exif = new ExifInterface(original.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		// Callers can decode the original file as soon as this returns, because the result has
		// been handled once progressDialog is null again.
		waitUntil(() -> activity.progressDialog == null);
	}

	@Test
	public void startShowsButtonsAndThenThePromotion() {
		for (int id : new int[] { R.id.btn_gallery, R.id.btn_camera, R.id.btn_sketch }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// Sketch stays disabled until a photo has been decoded.
		assertFalse(sketchButton().isEnabled());
		assertEquals(View.GONE, activity.promotionView.getVisibility());
		// PromotionManager.register posts its update to the main looper, so the banner appears
		// only after the activity is started and the looper is idled.
		controller.start().resume().visible();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.promotionView.getVisibility());
	}

	@Test
	public void galleryPhotoIsCroppedScaledAndPreviewed() throws Exception {
		activity.findViewById(R.id.btn_gallery).performClick();
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		File photo = File.createTempFile("photo", ".jpg");
		// Worked sizes: the 1500×1250 source comes back from CropActivity 1000 wide, and
		// MainActivity then writes it at 800×800.
		Uri picked = write(photo, Bitmap.CompressFormat.JPEG, stripes(1500, 1250, Color.RED));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent cropIntent = shadow.getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
		assertEquals(picked, cropIntent.getParcelableExtra(CropActivity.EXTRA_INPUT));
		assertEquals(Uri.fromFile(original), cropIntent.getParcelableExtra(CropActivity.EXTRA_OUTPUT));
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
		crop.onClickOk(null);
		waitUntil(crop::isFinishing);
		assertEquals(1000, decode(original).getWidth());

		// The crop result carries an empty Intent, so MainActivity must read the original file
		// rather than anything in the result.
		shadow.receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
		assertNotNull(activity.progressDialog);
		waitUntil(() -> activity.progressDialog == null);
		Bitmap saved = decode(original);
		assertEquals(800, saved.getWidth());
		assertEquals(800, saved.getHeight());
		assertEquals(Uri.fromFile(original), activity.imageUri);
		assertNotNull(shown((ImageView) activity.findViewById(R.id.preview)));
		assertTrue(sketchButton().isEnabled());
	}

	@Test
	public void cameraPhotoIsTurnedByItsOrientation() throws Exception {
		// ROTATE_90 swaps the sides: a 600×400 photo is saved as 400×600.
		takePhoto(stripes(600, 400, Color.BLUE), ExifInterface.ORIENTATION_ROTATE_90);
		Bitmap saved = decode(original);
		assertEquals(400, saved.getWidth());
		assertEquals(600, saved.getHeight());
		assertNotNull(shown((ImageView) activity.findViewById(R.id.preview)));
		assertTrue(sketchButton().isEnabled());
	}

	/**
	 * Non-image text in the original file makes every later decode of it fail.
	 */
	private void spoilOriginal() throws Exception {
		try (FileWriter writer = new FileWriter(original)) {
			writer.write("not an image");
		}
	}

	@Test
	public void unreadablePhotoGivesTheDecodeToastOnCameraAndOnSketch() throws Exception {
		spoilOriginal();
		takePhoto(null, 0);
		assertEquals(activity.getString(R.string.msg_decode_bitmap_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(sketchButton().isEnabled());

		// A good photo enables Sketch. The file is then spoiled behind the activity's back, so the
		// decode behind Sketch fails. The count of 2 is the camera toast plus this one, and no
		// editor may start.
		takePhoto(stripes(60, 40, Color.RED), 0);
		spoilOriginal();
		sketchButton().performClick();
		waitUntil(() -> activity.progressDialog == null);
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void sketchWritesThePencilSketchAndOpensTheEditor() throws Exception {
		// Two stripe colours: the sketch must come out grey (channels within 2) at three points
		// across the width, whatever colour the photo had there.
		takePhoto(stripes(60, 40, Color.rgb(200, 40, 10), Color.rgb(20, 90, 250)), 0);
		sketchButton().performClick();
		// The editor is started only after the sketch is written, so the test polls for the
		// started intent rather than for the dialog.
		waitUntil(() -> shadow.peekNextStartedActivity() != null);
		assertEquals(SketchEditorActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());
		Bitmap sketch = decode(new File(activity.fileStorage.getOriginalSketchPath()));
		assertEquals(60, sketch.getWidth());
		for (int x : new int[] { 5, 30, 55 }) {
			int pixel = sketch.getPixel(x, 20);
			assertEquals(Color.red(pixel), Color.green(pixel), 2);
			assertEquals(Color.green(pixel), Color.blue(pixel), 2);
		}
	}

	@Test
	public void promotionTapOpensTheStorePage() {
		// The tap goes through PromotionManager.open, which starts a view of the store page for
		// this package.
		activity.promotionView.performClick();
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), view.getDataString());
	}

	@Test
	public void cancelledPickCropOrPhotoChangesNothing() {
		for (int id : new int[] { R.id.btn_gallery, R.id.btn_camera }) {
			activity.findViewById(id).performClick();
			shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		}
		// After the cancelled pick and capture, a picked URI starts the crop. The file never has
		// to exist, because cancelling the crop must start nothing and leave no progress dialog.
		activity.findViewById(R.id.btn_gallery).performClick();
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///picked.jpg")));
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
		assertNull(activity.progressDialog);
	}

	@Test
	public void messageHandlerDismissesTheDialogAndSetsTheImageOnlyOn100() {
		MainMessageHandler handler = new MainMessageHandler(activity);
		Uri camera = Uri.parse("file:///camera.jpg");
		// Every code dismisses and clears the dialog. Of these codes, only 100 sets imageUri to
		// the original file; 101 and 105 leave the earlier URI.
		for (int what : new int[] { 101, 100, 105 }) {
			activity.imageUri = camera;
			// A fresh dialog each round, so dismissal is checked separately for every code.
			activity.progressDialog = ProgressDialog.show(activity, "", "");
			ProgressDialog dialog = activity.progressDialog;
			handler.handleMessage(Message.obtain(null, what));
			assertFalse(dialog.isShowing());
			assertNull(activity.progressDialog);
			assertEquals(what == 100 ? Uri.fromFile(original) : camera, activity.imageUri);
		}
	}
}
