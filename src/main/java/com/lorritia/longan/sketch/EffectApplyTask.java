package com.lorritia.longan.sketch;

import android.graphics.Bitmap;

final class EffectApplyTask implements Runnable {
	final EffectSelectListener owner;
	private final Bitmap bitmap;

	EffectApplyTask(EffectSelectListener owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	/**
	 * Runs on a worker thread. Views are updated, and the replaced bitmap recycled, only after
	 * message 105 reaches the handler.
	 */
	@Override
	public final void run() {
		Bitmap replaced = owner.activity.currentBitmap;
		owner.activity.currentBitmap = ImageFilters.blendPixels(owner.activity.originalBitmap, bitmap);

		if (bitmap != null) {
			bitmap.recycle();
		}

		owner.activity.handler.obtainMessage(105, replaced).sendToTarget();
	}
}
