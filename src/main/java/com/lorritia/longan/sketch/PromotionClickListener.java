/*
 * Click handler that calls PromotionManager.open with MainActivity, keeping no state beyond that
 * activity reference.
 */
package com.lorritia.longan.sketch;

import android.view.View;

import com.lorritia.promotion.PromotionManager;

final class PromotionClickListener implements View.OnClickListener {
	final MainActivity activity;

	PromotionClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		PromotionManager.open(activity);
	}
}
