// Stand-in for the cross-promotion service (not in this tree): it holds one promotion, the store
// page of the running app, and reports it to a registered listener on the main looper.
package com.lorritia.promotion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public final class PromotionManager {
	private static boolean available;

	public static void register(final PromotionListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				available = true;
				listener.onUpdated();
			}
		});
	}

	public static boolean isAvailable() {
		return available;
	}

	public static void open(Activity activity) {
		Uri page = Uri.parse("market://details?id=" + activity.getPackageName());
		activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
	}
}
