/*
 * Handles taps on effect thumbnails. It moves the selection border from the old thumbnail to the
 * tapped one, loads the matching fx drawable at half size, and blends it on a worker thread
 * through EffectApplyTask. The isBusy flag set here is cleared only when EditorMessageHandler
 * receives 105, so taps made during processing are dropped.
 */
package com.lorritia.longan.sketch;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.lorritia.effectview.rounde.RoundedImageView;

import java.text.MessageFormat;

final class EffectSelectListener implements View.OnClickListener {
	final SketchEditorActivity activity;

	EffectSelectListener(SketchEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.isBusy) {
			return;
		}

		activity.isBusy = true;

		RoundedImageView now = (RoundedImageView) v;
		// Thumbnails are tagged with Integer indexes, so a lookup by the old index finds the
		// previous selection, or null if no view matches.
		RoundedImageView last = (RoundedImageView) activity.fxContainer.findViewWithTag(activity.selectedFxIndex);

		if (last != null) {
			last.setBorderColor(activity.unselectedColor);
		}

		now.setBorderColor(activity.selectedColor);
		activity.selectedFxIndex = (Integer) now.getTag();

		// 按名称查找drawable
		String fx = MessageFormat.format("fx{0}", activity.selectedFxIndex);

		// Index 3 gives the name fx3; getIdentifier returns 0 when no drawable has that name.
		int fxid = activity.getResources().getIdentifier(fx, "drawable", activity.getPackageName());
		activity.selectedFxResId = fxid;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, which is a quarter of the
		// pixels.
		options.inSampleSize = 2;
		Bitmap fxBitmap = BitmapFactory.decodeResource(activity.getResources(), fxid, options);

		// The dialog stays up until EditorMessageHandler dismisses it on 105.
		activity.progressDialog = ProgressDialog.show(activity, "Processing...", "Wait a moment...", true);
		new Thread(new EffectApplyTask(this, fxBitmap)).start();
	}
}
