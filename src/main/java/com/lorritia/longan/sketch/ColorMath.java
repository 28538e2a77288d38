package com.lorritia.longan.sketch;

public final class ColorMath {
	/**
	 * Limits a value to one 8-bit channel, 0..255.
	 */
	static int clamp(int n) {
		return n < 0 ? 0 : (n > 255 ? 255 : n);
	}

	/*
	 * Vivid light: burns the source below the blend midpoint and dodges it above,
	 * clamping the result to 0..255.
	 */
	static int vividLight(int src, int blend) {
		// Example: src 128 with blend 64 gives 1, and blend 0 always gives 0.
		int result = blend;

		float base = src / 255F;
		if (blend < 128) {
			int temp = blend * 2;

			if (temp == 0) {
				result = 0;
			} else {
				result = (int) (255 - (1 - base) / (temp / 255F) * 255);
			}

			if (result < 0) {
				result = 0;
			}
		} else {
			int temp = (blend - 128) * 2;
			if (temp == 255) {
				result = 255;
			} else {
				result = Math.round(base / (1 - temp / 255F) * 255);
				if (result > 255) {
					result = 255;
				}
			}
		}

		return result;
	}
}
