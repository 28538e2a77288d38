package com.lorritia.longan.sketch;

import android.view.View;

import com.lorritia.promotion.PromotionListener;
import com.lorritia.promotion.PromotionManager;

/**
 * Promotion update callback that shows MainActivity's promotionView once PromotionManager reports
 * a promotion available; nothing here ever hides it again.
 */
final class PromotionShowListener implements PromotionListener {
	final MainActivity activity;

	PromotionShowListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onUpdated() {
		if (PromotionManager.isAvailable()) {
			activity.promotionView.setVisibility(View.VISIBLE);
		}
	}
}
