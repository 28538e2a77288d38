/*
 * Worker that renders the final sketch, writes it to the sketch file, inserts it into the media
 * store, and broadcasts a scan of the inserted image's path. It reports 103 on success and 104
 * when nothing was rendered or the insert is refused. The finally block sends 101 on every path,
 * exceptions included, so the progress dialog always closes.
 */
package com.lorritia.longan.sketch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorritia.bitmap.BitmapUtils;

import java.io.File;

final class SaveToGalleryTask implements Runnable {
	final SketchEditorActivity activity;

	SaveToGalleryTask(SketchEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			Bitmap render = activity.renderFinalBitmap();

			if (render != null) {
				// A failed file write is only logged; the media store insert still runs
				// afterwards.
				try {
					File store = activity.fileStorage.getSketchFile();
					BitmapUtils.saveBitmapAndScan(activity, render,
							new File(store != null ? store.getAbsolutePath() : null), Bitmap.CompressFormat.JPEG);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				String result = MediaStore.Images.Media.insertImage(activity.getContentResolver(), render, "", "");
				// A refused insert gives null and reports 104.
				if (result == null) {
					render.recycle();
					activity.handler.sendEmptyMessage(104);
					return;
				}
				// The content URI returned by insertImage is turned into a file path so the
				// scanner broadcast can carry a file URI.
				String assetsPath = activity.queryImagePath(Uri.parse(result));
				File targetFile = new File(assetsPath);

				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(targetFile);
				intent.setData(uri);
				activity.sendBroadcast(intent);
				// render is recycled on both the success and refused-insert paths, each time after
				// its last use.
				render.recycle();
				activity.handler.sendEmptyMessage(103);
			} else {
				activity.handler.sendEmptyMessage(104);
			}
		} finally {
			activity.handler.sendEmptyMessage(101);
		}
	}
}
