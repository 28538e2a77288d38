/*
 * Worker that renders the final sketch, saves it as JPEG at quality 80 to the sketch file, and
 * starts a share chooser with that file's URI. A null render or a write failure sends 102; 101 is
 * always sent last so the progress dialog closes.
 */
package com.lorritia.longan.sketch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

final class ShareImageTask implements Runnable {
	final SketchEditorActivity activity;

	ShareImageTask(SketchEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Bitmap render = activity.renderFinalBitmap();
		File output = activity.fileStorage.getSketchFile();

		try {
			// A null render fails like a failed write.
			if (render == null)
				throw new IOException("Nothing was rendered");
			ImageFilters.save(render, output.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 80);
			// The bitmap is recycled as soon as the file is written, because the share uses the
			// file and not the bitmap.
			render.recycle();
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			Uri uri = Uri.fromFile(output);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/*");
			intent = Intent.createChooser(intent, "Share to");
			activity.startActivity(intent);
			// Reached only when the save succeeded and the chooser was started.
			activity.onShareLaunched();
		} catch (IOException e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(102);
		} finally {
			activity.handler.sendEmptyMessage(101);
		}
	}
}
