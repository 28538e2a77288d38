/*
 * Ad listener that makes its banner view visible once an ad loads; AdManager.loadBanner attaches
 * it after requesting the ad.
 */
package com.lorritia.longan.sketch;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

final class BannerAdListener extends AdListener {
	private final AdView adView;

	BannerAdListener(AdView adView) {
		this.adView = adView;
	}

	@Override
	public final void onAdLoaded() {
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
		}

		super.onAdLoaded();
	}
}
