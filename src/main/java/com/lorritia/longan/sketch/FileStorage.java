/*
 * Maps three image names held in string resources to files in a MySketch folder under the shared
 * public Pictures directory, creating that folder the first time it is missing.
 */
package com.lorritia.longan.sketch;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.lorritia.longan.sketchdxjzlvarnsep.R;

import java.io.File;

public final class FileStorage {
	
	/**
	 * Used only to look up the three file names from string resources.
	 */
	private Context context;
	
	public FileStorage(Context context) {
		this.context = context;
	}

	/**
	 * The returned File is only a path inside MySketch; the file itself may not exist yet.
	 */
	private static File getPictureFile(String filename) {
		File root = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(root, "MySketch");
		if (!dir.exists()){  
			dir.mkdir();  
        }
		File picFile = new File(dir, filename);
		return picFile;
	}

	public final File getOriginalFile() {
		Resources resources = context.getResources();
		String filename = resources.getString(R.string.filename_origin);
		return getPictureFile(filename);
	}

	/**
	 * Returns the absolute path form, which the editor passes to BitmapFactory.decodeFile.
	 */
	public final String getOriginalSketchPath() {
		Resources resources = this.context.getResources();
		String filename = resources.getString(R.string.filename_origin_sketch);
		File file = getPictureFile(filename);
		String path = null;
		if (file != null)
			path = file.getAbsolutePath();
		return path;
	}

	public final File getSketchFile() {
		Resources resources = this.context.getResources();
		String filename = resources.getString(R.string.filename_sketch);
		File picFile = getPictureFile(filename);
		return picFile;
	}
}
