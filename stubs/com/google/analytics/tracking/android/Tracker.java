// Stand-in for the old Google Analytics tracker (not served here): it only logs the events.
package com.google.analytics.tracking.android;

import android.util.Log;

public final class Tracker {
	/**
	 * Only logs; the real tracker sends the event.
	 */
	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
