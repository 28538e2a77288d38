/*
 * Turns raw touch events into rotation steps from the angle of the line running from pointer 0 to
 * pointer 1. Three fields carry the state between events: inProgress gates move handling,
 * previousAngle holds the last measured angle, and rotationDegreesDelta holds the step that
 * getRotationDegreesDelta reads during onRotate.
 */
package com.lorritia.guesturedetector;

import android.view.MotionEvent;

/**
 * Follows the line between the first two pointers: the second pointer down begins a rotation, each
 * move reports the turn since the previous one, and a pointer going up ends it.
 */
public class RotateGestureDetector {
	private final OnRotateGestureListener listener;
	private boolean inProgress;
	private float previousAngle;
	private float rotationDegreesDelta;

	public RotateGestureDetector(OnRotateGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second pointer begins a rotation; a third pointer coming down leaves the
			// running rotation as it is.
			if (event.getPointerCount() == 2) {
				previousAngle = angle(event);
				rotationDegreesDelta = 0;
				inProgress = true;
				listener.onRotateBegin();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress && event.getPointerCount() >= 2) {
				float angle = angle(event);
				// Kept within -180..180, so a turn across the atan2 seam is not read as a full circle.
				rotationDegreesDelta = ((angle - previousAngle) % 360 + 540) % 360 - 180;
				// Going from 170 to -170 degrees gives -340, which wraps to a 20-degree turn;
				// previousAngle then advances to the new angle.
				previousAngle = angle;
				listener.onRotate(this);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Degrees turned since the previous move, clockwise on screen being positive.
	 */
	public float getRotationDegreesDelta() {
		return rotationDegreesDelta;
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
