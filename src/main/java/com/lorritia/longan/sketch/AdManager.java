/*
 * Holds one static interstitial ad and loads banner ads. init must run before show, otherwise show
 * throws; init creates the interstitial and starts its first load. show displays the ad only once
 * it has loaded, and attaches InterstitialCloseListener so that a close or a failed load calls
 * loadInterstitial again.
 */
package com.lorritia.longan.sketch;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public final class AdManager {
	public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

	private static InterstitialAd interstitialAd;

	public static void show() {
		if (interstitialAd == null) {
			throw new ExceptionInInitializerError("Initial method should be called beforehand.");
		}

		// If the ad has not loaded yet, nothing is shown and nothing is queued.
		if (interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new InterstitialCloseListener());
			interstitialAd.show();
		}
	}

	public static void init(Activity activity) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(adUnitId);
		loadInterstitial();
	}

	public static void loadBanner(AdView adView) {
		if (adView != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			// The listener makes the view visible once an ad arrives.
			adView.setAdListener(new BannerAdListener(adView));
		}
	}

	static void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
}
