/*
 * A RotateGestureDetector calls this pair once when a rotation starts and again on each later
 * move.
 */
package com.lorritia.guesturedetector;

/**
 * Told by a RotateGestureDetector when a two-finger turn begins and as it goes on.
 */
public interface OnRotateGestureListener {
	void onRotateBegin();

	void onRotate(RotateGestureDetector detector);
}
