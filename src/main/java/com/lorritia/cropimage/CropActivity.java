/*
 * Crop screen. onCreate reads the input and output URIs, aspect and output-size extras, sets the
 * crop view's ratio mode and loads a sampled bitmap into it. OK shows a dialog and starts
 * BitmapSaver on a new thread, which reads cropImageView, outputUri, scaleOutput and
 * outputX/outputY and answers through handler to ResultHandler.
 */
package com.lorritia.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.solbetix.ids.LayoutRes;
import com.solbetix.ids.ViewIds;
import com.lorritia.bitmap.BitmapUtils;
import com.lorritia.cropview.CropImageView;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CropActivity extends Activity {
	public static String TAG = "CropActivity";
	public static String EXTRA_ASPECT_X = "aspectX";
	public static String EXTRA_ASPECT_Y = "aspectY";
	public static String EXTRA_OUTPUT = "output";
	public static String EXTRA_INPUT = "input";
	public static String EXTRA_OUTPUT_X = "outputX";
	public static String EXTRA_OUTPUT_Y = "outputY";
	CropImageView cropImageView;
	Uri outputUri;
	private Uri inputUri;
	private int aspectX = 0;
	private int aspectY = 0;
	int outputX = 0;
	int outputY = 0;
	private float aspectRatio = 0.0f;
	Handler handler;
	boolean scaleOutput = false;
	ProgressDialog progressDialog;

	public void onClickCancel(View view) {
		onBackPressed();
	}

	public void onClickOk(View view) {
		// ResultHandler dismisses this dialog once the saver thread posts its result.
		progressDialog = ProgressDialog.show(this, "Processing...", "Wait a moment", true);
		new Thread(new BitmapSaver(this)).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.crop_activity_layout);
		Intent intent = getIntent();
		inputUri = intent.getParcelableExtra(EXTRA_INPUT);
		outputUri = intent.getParcelableExtra(EXTRA_OUTPUT);
		aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 0);
		// Negative extras are clamped to 0, which below means unset; e.g. aspectX -1 becomes 0 and
		// drops the fixed ratio.
		aspectX = aspectX < 0 ? 0 : aspectX;
		aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 0);
		aspectY = aspectY < 0 ? 0 : aspectY;
		outputX = intent.getIntExtra(EXTRA_OUTPUT_X, 0);
		outputX = outputX < 0 ? 0 : outputX;
		outputY = intent.getIntExtra(EXTRA_OUTPUT_Y, 0);
		outputY = outputY < 0 ? 0 : outputY;
		cropImageView = (CropImageView) findViewById(ViewIds.cropImageView);
		// Without both URIs there is nothing to read or write, so the screen closes.
		if (inputUri == null || outputUri == null) {
			finish();
			return;
		}
		if (aspectX > 0 && aspectY > 0) {
			// Width over height; e.g. aspectX 4 and aspectY 3 give 1.333.
			aspectRatio = (float) (1.0 * aspectX / aspectY);
			cropImageView.setRatio(aspectRatio);
			cropImageView.setMaintainAspectRatio(true);
		} else {
			cropImageView.setMaintainAspectRatio(false);
		}
		// Scaling happens only when both sizes are positive.
		if (outputX > 0 && outputY > 0) {
			scaleOutput = true;
		} else {
			scaleOutput = false;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtils.decodeSampledBitmap(getContentResolver(), inputUri);
		} catch (FileNotFoundException e) {
			finish();
		} catch (IOException e) {
			finish();
		}
		// A failed decode calls finish but falls through, so this check is what stops setup.
		if (bitmap == null) {
			finish();
			return;
		}
		cropImageView.setImageBitmap(bitmap);
		// Created on the main thread with no looper argument, so ResultHandler runs there.
		handler = new Handler(new ResultHandler(this));
	}

	@Override
	protected void onDestroy() {
		// If onCreate finished early no bitmap was set, hence the null check.
		Drawable drawable = cropImageView.getDrawable();
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				bitmap.recycle();
			}
		}
		super.onDestroy();
	}
}
