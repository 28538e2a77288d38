/*
 * Click handler that hides whichever of the frames, effects and enhance panels is visible; each
 * panel is checked separately, so several can close on one tap.
 */
package com.lorritia.longan.sketch;

import android.view.View;

final class PanelToggleListener implements View.OnClickListener {
	final SketchEditorActivity activity;

	PanelToggleListener(SketchEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.framesScroll.getVisibility() == View.VISIBLE) {
			activity.hideFrames();
		}

		if (activity.fxScroll.getVisibility() == View.VISIBLE) {
			activity.hideFxs();
		}

		if (activity.enhanceContainer.getVisibility() == View.VISIBLE) {
			activity.hideEnhance();
		}
	}
}
