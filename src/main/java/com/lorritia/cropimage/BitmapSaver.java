/*
 * Crops and saves off the main thread. It reads the crop from the activity's view, scales it when
 * scaleOutput is set, writes JPEG at quality 90 to outputUri, then posts 0 or 1 to the activity's
 * handler.
 */
package com.lorritia.cropimage;

import android.graphics.Bitmap;

import com.lorritia.bitmap.BitmapUtils;

import java.io.IOException;
import java.io.OutputStream;

final class BitmapSaver implements Runnable {
	final CropActivity activity;
	BitmapSaver(CropActivity activity) {
		this.activity = activity;
	}
	public final void run() {
		Bitmap src = activity.cropImageView.getCroppedImage();
		if (activity.scaleOutput) {
			src = BitmapUtils.scaleBitmap(src, activity.outputX, activity.outputY);
		}
		try {
			OutputStream outputStream = activity.getContentResolver().openOutputStream(activity.outputUri);
			src.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			outputStream.close();
			// Sent only after close, so success is reported once the file is fully written.
			activity.handler.sendEmptyMessage(0);
		} catch (IOException e) {
			// ResultHandler cancels on the main thread.
			activity.handler.sendEmptyMessage(1);
		}

	}
}
