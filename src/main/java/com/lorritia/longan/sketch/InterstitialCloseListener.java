/*
 * Interstitial listener that requests the next ad through AdManager.loadInterstitial whenever the
 * shown ad closes or a load fails.
 */
package com.lorritia.longan.sketch;

import com.google.android.gms.ads.AdListener;

final class InterstitialCloseListener extends AdListener {
	private final AdCloseCallback callback = null;

	InterstitialCloseListener() {
	}

	@Override
	public final void onAdClosed() {
		super.onAdClosed();
		AdManager.loadInterstitial();
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		AdManager.loadInterstitial();
	}
}
