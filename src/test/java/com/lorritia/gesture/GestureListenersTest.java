/*
 * Robolectric tests of touch gestures built from synthetic MotionEvents. event gives one finger
 * per coordinate pair, with ids 0, 1 and so on. twoFingers places the second finger at an angle
 * and distance from a first finger fixed at (100, 100). One test feeds RotateGestureDetector
 * directly and collects every delta. The other wires click, scale and rotate detectors to a view
 * as the README does, then checks that a tap clicks only while the view is clickable and that a
 * two-finger gesture leaves the view's transform alone.
 */
package com.lorritia.gesture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.lorritia.guesturedetector.OnRotateGestureListener;
import com.lorritia.guesturedetector.RotateGestureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GestureListenersTest {
	/**
	 * Puts pointer index 1 into the action's index bits, so ACTION_POINTER_DOWN or
	 * ACTION_POINTER_UP refers to the second finger.
	 */
	private static final int SECOND_POINTER = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	/** A touch event with one pointer per (x, y) pair. */
	private static MotionEvent event(int action, double... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = (float) xy[2 * i];
			coords[i].y = (float) xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime; pressure and size are 1, and the
		// source is the touchscreen.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The second finger 100 pixels from the first at (100, 100), turned by the given degrees. */
	private static MotionEvent twoFingers(int action, double degrees, double length) {
		double radians = Math.toRadians(degrees);
		// An angle of 0 puts the second finger straight to the right; positive angles turn it
		// clockwise on screen, because y grows downward.
		return event(action, 100, 100, 100 + length * Math.cos(radians), 100 + length * Math.sin(radians));
	}

	@Test
	public void rotateDetectorBeginsOnTheSecondPointerAndReportsEachTurnUntilOneGoesUp() {
		List<Float> deltas = new ArrayList<>();
		int[] begins = { 0 };
		RotateGestureDetector detector = new RotateGestureDetector(new OnRotateGestureListener() {
			@Override
			public void onRotateBegin() {
				begins[0]++;
			}

			@Override
			public void onRotate(RotateGestureDetector rotation) {
				deltas.add(rotation.getRotationDegreesDelta());
			}
		});
		// A single-pointer down is not a pointer-down, so it begins nothing.
		detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
		detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | SECOND_POINTER, 0, 100));
		assertEquals(1, begins[0]);
		// The expected deltas are 30, then 45-30=15, then 170-45=125, then -170-170=-340, which
		// wraps to 20.
		for (double degrees : new double[] { 30, 45, 170, -170 }) {
			detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, degrees, 100));
		}
		detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | SECOND_POINTER, -170, 100));
		// Once a pointer has gone up the rotation is over, so this move adds no fifth delta.
		detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 0, 100));
		float[] turns = new float[deltas.size()];
		for (int i = 0; i < turns.length; i++) {
			turns[i] = deltas.get(i);
		}
		assertArrayEquals(new float[] { 30, 15, 125, 20 }, turns, 0.01f);
	}

	@Test
	public void readmeExampleClicksOnATapAndLeavesScaleAndRotationOff() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(context);
		View view = new View(context);
		parent.addView(view);
		int[] clicks = { 0 };
		view.setOnClickListener(v -> clicks[0]++);

		// As in the README:
		final GestureDetector clickDetector = new GestureDetector(context, new ClickGestureListener(view));
		final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleListener(view));
		final RotateGestureDetector rotateDetector = new RotateGestureDetector(new RotateListener(view));
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clickDetector.onTouchEvent(event);
				scaleDetector.onTouchEvent(event);
				rotateDetector.onTouchEvent(event);
				return true;
			}
		});

		// A tap on the clickable view clicks once, and the same tap on the non-clickable view adds
		// none, so the count stays at 1.
		for (boolean clickable : new boolean[] { true, false }) {
			view.setClickable(clickable);
			view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
			view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
			// Advances the looper clock by a second, so messages the detectors post with a delay
			// run before the count is read.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(1, clicks[0]);
		}

		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
		view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | SECOND_POINTER, 0, 100));
		// Both the spread and the angle change between these moves, yet rotation, scale and
		// translation stay at their defaults.
		view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40, 200));
		view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80, 300));
		assertEquals(0, view.getRotation(), 0);
		assertEquals(1, view.getScaleX(), 0);
		assertEquals(0, view.getTranslationX(), 0);
	}
}
