/*
 * Rotates a view by accumulating deltas from a RotateGestureDetector. onRotateBegin seeds the
 * angle from the view's current rotation, so each gesture continues from where the view stands.
 */
package com.lorritia.gesture;

import android.view.View;

import com.lorritia.guesturedetector.OnRotateGestureListener;
import com.lorritia.guesturedetector.RotateGestureDetector;

public final class RotateListener implements OnRotateGestureListener {

	private View targetView;
	private boolean rotationEnabled = false;
	
	private float rotationAngle;

	public RotateListener(View targetView) {
		this.targetView = targetView;
	}
	
	@Override
	public void onRotateBegin() {
		rotationAngle = targetView.getRotation();
	}

	@Override
	public void onRotate(RotateGestureDetector e) {
		if(rotationEnabled) {
			rotationAngle += e.getRotationDegreesDelta();
			// Java's remainder keeps the sign, so the angle stays strictly between -360 and 360.
			rotationAngle %= 360;
			targetView.setRotation(rotationAngle);
		}
	}

}
