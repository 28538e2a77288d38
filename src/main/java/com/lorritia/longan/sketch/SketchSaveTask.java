/*
 * Runs on a worker thread. It decodes the original file as a mutable bitmap, turns it into a
 * pencil sketch and saves that as a quality-100 JPEG at the output path. It recycles both bitmaps
 * before telling MainActivity through its handler.
 */
package com.lorritia.longan.sketch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

final class SketchSaveTask implements Runnable {
	final MainActivity activity;

	private final String path;
	private final String outputPath;

	SketchSaveTask(MainActivity activity, String path, String outputPath) {
		this.activity = activity;
		this.path = path;
		this.outputPath = outputPath;
	}

	@Override
	public final void run() {
		Bitmap orig = null;
		Bitmap result = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inMutable = true;

		// An OutOfMemoryError gets one gc and one retry; a second failure propagates.
		try {
			orig = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			orig = BitmapFactory.decodeFile(path, opts);
		}

		// An unreadable original reports 104 and sends no 103, as ScaledImageSaveTask does.
		if (orig == null) {
			activity.handler.sendEmptyMessage(104);
			return;
		}

		try {
			result = ImageFilters.pencilSketch(orig);
		} catch (OutOfMemoryError e) {
			System.gc();
			result = ImageFilters.pencilSketch(orig);
		}

		// 103 is sent whether or not this write succeeds.
		try {
			ImageFilters.save(result, outputPath, Bitmap.CompressFormat.JPEG, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Both bitmaps are recycled only after the save has used them. orig cannot be null here
		// because of the early return, while result is still checked.
		orig.recycle();

		if (result != null) {
			result.recycle();
		}

		activity.handler.sendEmptyMessage(103);
	}
}
