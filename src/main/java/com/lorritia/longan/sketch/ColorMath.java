package com.lorritia.longan.sketch;

public final class ColorMath {
	/**
	 * Limits a value to one 8-bit channel, 0..255.
	 */
	static int clamp(int n) {
		return n < 0 ? 0 : (n > 255 ? 255 : n);
	}

	/*
	 * Burns the source below the blend midpoint and dodges it above,
	 * clamping the result to 0..255.
	 */
	static int softLight(int src, int node) {
		// Example: src 128 with node 64 gives 1, and node 0 always gives 0.
		int body = node;

		float mask = src / 255F;
		if (node < 128) {
			int temp = node * 2;

			if (temp == 0) {
				body = 0;
			} else {
				body = (int) (255 - (1 - mask) / (temp / 255F) * 255);
			}

			if (body < 0) {
				body = 0;
			}
		} else {
			int temp = (node - 128) * 2;
			if (temp == 255) {
				body = 255;
			} else {
				body = Math.round(mask / (1 - temp / 255F) * 255);
				if (body > 255) {
					body = 255;
				}
			}
		}

		return body;
	}
}
