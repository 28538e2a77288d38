// Stand-in for the old Google Analytics EasyTracker (not served here): it only logs what it gets.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public final class EasyTracker {
	static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	/**
	 * Only logs, where the real EasyTracker reports the activity to Analytics.
	 */
	public void activityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getName());
	}
}
