/*
 * Maps a prefix and suffix to one fixed file name, joined by a dot, in the JVM's temporary
 * directory.
 */
package com.lorritia.bitmap;

import java.io.File;

public final class FileUtils {

	/**
	 * The same file in the temporary directory for the same prefix and suffix, so a result written
	 * there can be read back later.
	 */
	public static File getTempFile(String prefix, String suffix) {
		return new File(System.getProperty("java.io.tmpdir"), prefix + "." + suffix);
	}
}
