/*
 * When the brightness bar is released, recomputes the editor image from SketchEditorActivity's
 * currentBitmap. It applies brightness and then contrast with the activity's current values and
 * shows the result in mainImage.
 */
package com.lorritia.longan.sketch;

import android.graphics.Bitmap;
import android.widget.SeekBar;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SketchEditorActivity activity;

	BrightnessSeekListener(SketchEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Recomputes only when the thumb is released, and always starts from currentBitmap rather than
	 * the last output.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Both settings are read from the activity, so this listener and the contrast listener
		// produce the same image for the same bar positions.
		Bitmap bitmap = ImageFilters.applyBrightness(activity.currentBitmap, activity.getBrightnessOffset());
		Bitmap output = ImageFilters.applyContrast(bitmap, activity.getContrastFactor());

		// The intermediate bitmap is recycled only when it is neither currentBitmap nor the
		// displayed output.
		if (bitmap != activity.currentBitmap && bitmap != output) {
			activity.recycleBitmap(bitmap);
		}

		activity.mainImage.setImageBitmap(output);
	}
}
