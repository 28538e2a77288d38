/*
 * Scales a view uniformly during a pinch when scaling is enabled. It multiplies the detector's
 * factor by the current scaleX and clamps the result between 0.5 and 2, or 10 after raiseMaxScale.
 */
package com.lorritia.gesture;

import android.view.ScaleGestureDetector;
import android.view.View;

public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	private View targetView;
	
	private boolean scalingEnabled = false;
	
	private float maxScale = 2;
	private float minScale = 0.5f;
	
	/**  
	 * 方法说明：提高最大
	 */ 
	public void raiseMaxScale() {
		maxScale = 10;
	}
	
	/**
	 * 缩放, 拖拽有需要时见名思意
	 */
	public ScaleListener(View targetView) {
		this.targetView = targetView;
	}

	@Override
	public boolean onScale(ScaleGestureDetector e) {
		if(scalingEnabled) {
			float factor = e.getScaleFactor();
			factor *= targetView.getScaleX();
			// For example, scaleX 1.8 and factor 1.2 give 2.16, which is cut to 2. scaleY copies
			// the same value, so the view keeps its proportions.
			if(factor > maxScale) factor = maxScale;
			if(factor < minScale) factor = minScale;
			targetView.setScaleX(factor);
			targetView.setScaleY(factor);
		}
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector e) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector e) {
	}
}
