// Stand-in for Google's mobile ads SDK (not served here): an interstitial that loads at once, logs
// when it is shown and closes again on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
	private static final String TAG = "InterstitialAd";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		deliver(false);
	}

	/**
	 * Logs and reports closed at once, where the SDK opens a full-screen ad and calls onAdClosed
	 * only when it is dismissed.
	 */
	public void show() {
		Log.i(TAG, "show " + adUnitId);
		loaded = false;
		deliver(true);
	}

	private void deliver(final boolean closed) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener == null) {
					return;
				}
				if (closed) {
					adListener.onAdClosed();
				} else {
					adListener.onAdLoaded();
				}
			}
		});
	}
}
