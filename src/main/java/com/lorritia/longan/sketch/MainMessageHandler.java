/*
 * Handles MainActivity worker results on its handler. Every message first dismisses an open
 * progress dialog. After that, 100 and 101 refresh the preview, 103 runs onImageSaved, and 104
 * reports a decode failure.
 */
package com.lorritia.longan.sketch;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorritia.longan.sketchdxjzlvarnsep.R;

final class MainMessageHandler implements Handler.Callback {
	final MainActivity activity;

	MainMessageHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			MainActivity.resetProgress(activity);
		}

		switch (msg.what) {
		case 100:
			// Only code 100 points imageUri at the original file kept by fileStorage before the
			// preview reloads.
			activity.imageUri = Uri.fromFile(activity.fileStorage.getOriginalFile());
			// falls through to refresh the preview
		case 101:
			MainActivity.loadPreview(activity);
			break;
		case 103:
			MainActivity.onImageSaved(activity);
			break;
		case 104:
			Resources res = activity.getResources();
			Toast.makeText(activity, res.getString(R.string.msg_decode_bitmap_fail), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

		// true marks each message as handled, including unknown codes.
		return true;
	}
}
