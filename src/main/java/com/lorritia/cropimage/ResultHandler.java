package com.lorritia.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Runs on the main thread after BitmapSaver signals. It closes the dialog and finishes with
 * RESULT_OK and an empty intent, or cancels as back does when the message is not 0.
 */
final class ResultHandler implements Handler.Callback {
	final CropActivity activity;
	ResultHandler(CropActivity activity) {
		this.activity = activity;
	}
	public final boolean handleMessage(Message message) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		if (message.what != 0) {
			activity.onBackPressed();
			return true;
		}
		Intent intent = new Intent();
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		return true;
	}
}
