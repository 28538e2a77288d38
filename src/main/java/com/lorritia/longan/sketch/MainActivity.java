/*
 * Gets a photo into FileStorage's original file and hands it to worker threads. A gallery pick
 * goes through CropActivity, which writes the original file; a camera shot is written there
 * directly. Either result starts a ScaledImageSaveTask, and the Sketch button starts a
 * SketchSaveTask that writes to the sketch path. Workers report back with message codes on
 * handler, which MainMessageHandler processes; the static helpers take the activity as an explicit
 * parameter.
 */
package com.lorritia.longan.sketch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lorritia.bitmap.BitmapUtils;
import com.lorritia.cropimage.CropActivity;
import com.lorritia.longan.sketchdxjzlvarnsep.R;
import com.lorritia.promotion.PromotionManager;

import java.io.IOException;

/**
 * Launcher screen: a photo comes from the gallery (through the crop screen) or the camera into the
 * original file, is previewed, and Sketch turns it into the sketch file for the editor.
 */
public class MainActivity extends Activity {
	/**
	 * onActivityResult tells results apart by these codes, so each must be distinct.
	 */
	static final int REQUEST_PICK = 1;
	static final int REQUEST_CROP = 2;
	static final int REQUEST_CAMERA = 3;

	/**
	 * Created in onCreate; worker tasks send their completion codes through it, for example 103 or
	 * 104 from SketchSaveTask.
	 */
	Handler handler;
	ProgressDialog progressDialog;
	Uri imageUri;
	FileStorage fileStorage;
	View promotionView;

	private ImageView preview;
	private View sketchButton;

	/**
	 * Clears only the reference; it does not dismiss the dialog.
	 */
	static void resetProgress(MainActivity activity) {
		activity.progressDialog = null;
	}

	/**
	 * Shows imageUri in the preview; Sketch is enabled once an image shows.
	 */
	static void loadPreview(MainActivity activity) {
		try {
			Bitmap bitmap = BitmapUtils.decodeSampledBitmap(activity.getContentResolver(), activity.imageUri);
			if (bitmap != null) {
				activity.preview.setImageBitmap(bitmap);
				activity.sketchButton.setEnabled(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void onImageSaved(MainActivity activity) {
		activity.startActivity(new Intent(activity, SketchEditorActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		this.fileStorage = new FileStorage(this);
		this.handler = new Handler(new MainMessageHandler(this));
		this.preview = (ImageView) findViewById(R.id.preview);
		this.sketchButton = findViewById(R.id.btn_sketch);
		this.promotionView = findViewById(R.id.promotion);

		this.promotionView.setOnClickListener(new PromotionClickListener(this));
		PromotionManager.register(new PromotionShowListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, crop or photo leaves everything as it is.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_PICK:
			Intent crop = new Intent(this, CropActivity.class);
			// data is read only on this path, after the RESULT_OK check. Its Uri becomes the crop
			// input, while the crop output is the original file.
			crop.putExtra(CropActivity.EXTRA_INPUT, data.getData());
			crop.putExtra(CropActivity.EXTRA_OUTPUT, Uri.fromFile(fileStorage.getOriginalFile()));
			startActivityForResult(crop, REQUEST_CROP);
			break;
		case REQUEST_CROP:
			// Crop and camera results both rescale the same original file; only the completion
			// code given to the task differs, 100 or 101.
			saveScaledImage(100);
			break;
		case REQUEST_CAMERA:
			saveScaledImage(101);
			break;
		default:
			break;
		}
	}

	private void saveScaledImage(int doneWhat) {
		// The indeterminate dialog is shown first and kept in progressDialog; decoding and saving
		// then run on a new thread, off the main thread.
		this.progressDialog = ProgressDialog.show(this, "Processing...", "Wait a moment", true);
		String path = fileStorage.getOriginalFile().getAbsolutePath();
		new Thread(new ScaledImageSaveTask(this, path, doneWhat)).start();
	}

	public void gallery(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	public void camera(View v) {
		// The camera writes its photo to the original file through EXTRA_OUTPUT, and imageUri
		// keeps that Uri for loadPreview.
		this.imageUri = Uri.fromFile(fileStorage.getOriginalFile());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	public void sketch(View v) {
		this.progressDialog = ProgressDialog.show(this, "Processing...", "Wait a moment", true);
		String path = fileStorage.getOriginalFile().getAbsolutePath();
		new Thread(new SketchSaveTask(this, path, fileStorage.getOriginalSketchPath())).start();
	}
}
