/*
 * When the contrast bar is released, runs the same brightness-then-contrast pipeline over
 * currentBitmap as the brightness listener, so the shown image reflects both bars.
 */
package com.lorritia.longan.sketch;

import android.graphics.Bitmap;
import android.widget.SeekBar;

final class ContrastSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SketchEditorActivity activity;

	ContrastSeekListener(SketchEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Recomputes only on release, always starting from currentBitmap, so dragging the thumb does
	 * no image work.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Bitmap bitmap = ImageFilters.applyBrightness(activity.currentBitmap, activity.getBrightnessOffset());
		// Contrast is applied to the fresh brightness result, not to the shown image, so repeated
		// releases never compound earlier adjustments.
		Bitmap output = ImageFilters.applyContrast(bitmap, activity.getContrastFactor());

		// The intermediate bitmap is freed only when it is neither currentBitmap nor the bitmap
		// now shown.
		if (bitmap != activity.currentBitmap && bitmap != output) {
			activity.recycleBitmap(bitmap);
		}

		activity.mainImage.setImageBitmap(output);
	}
}
