/*
 * Turns worker results into UI changes on the editor's handler thread, keyed by message code. 101
 * closes the progress dialog, 102 and 104 show a save error, and 103 confirms the save and then
 * shows an interstitial through AdManager. Codes not listed here are ignored.
 */
package com.lorritia.longan.sketch;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorritia.longan.sketchdxjzlvarnsep.R;

final class EditorMessageHandler implements Handler.Callback {
	final SketchEditorActivity activity;

	EditorMessageHandler(SketchEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// 105 means an effect was applied. The bars are reset to 127 and 63, and clearing
		// isBusy lets EffectSelectListener accept the next tap.
		if (msg.what == 105) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}

			activity.brightnessBar.setProgress(127);
			activity.contrastBar.setProgress(63);
			// msg.obj holds the bitmap that currentBitmap replaced; it is recycled only after the
			// view has been given the new one.
			activity.recycleImage(activity.mainImage);
			activity.mainImage.setImageBitmap(activity.currentBitmap);
			activity.recycleBitmap((Bitmap) msg.obj);
			activity.isBusy = false;
		} else if (msg.what == 101) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}

		} else if (msg.what == 104 || msg.what == 102) {
			Toast.makeText(activity, R.string.msg_save_image_error, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 103) {
			Toast.makeText(activity, R.string.msg_save_to_album, Toast.LENGTH_LONG).show();
			AdManager.show();
		}

		// Returning true for every code means the Handler's own handleMessage never sees these
		// messages.
		return true;
	}
}
