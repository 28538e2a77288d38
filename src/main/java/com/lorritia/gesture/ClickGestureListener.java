/*
 * Gesture callbacks for one view: a confirmed single tap triggers performClick when the view is
 * clickable, and a one-finger scroll drags the view when dragging is enabled. onDown captures the
 * starting translation and the parent's size and padding, and onScroll depends on those values, so
 * a scroll must follow a down in the same gesture. A second pointer cancels dragging until the
 * next down.
 */
package com.lorritia.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class ClickGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private final String tag = "ClickGestureListener";

	private View targetView;// 目标view;
	private int offsetX;
	private int offsetY;
	
	private float startTranslationX;
	private float startTranslationY;
	private int parentWidth;
	private int parentHeight;
	
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	
	private boolean touchActive;
	private boolean dragEnabled = false;
	
	/**
	 * 点击, 拖拽有需要时见名思意
	 */
	public ClickGestureListener(View targetView) {
		this.targetView = targetView;
	}
	
	/**
	 * The offset is added to the translation before clamping and removed after it, so it shifts
	 * the point that is kept inside the parent's padded area.
	 */
	public final void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return super.onDoubleTap(e);
	}

	@Override
	public final boolean onDoubleTapEvent (MotionEvent e) {
		return super.onDoubleTapEvent(e);
	}

	@Override
	public final boolean onDown (MotionEvent e) {
		startTranslationX = targetView.getTranslationX();
		startTranslationY = targetView.getTranslationY();
		View parentView = (View) targetView.getParent();
		parentWidth = parentView.getWidth();
		parentHeight = parentView.getHeight();
		
		paddingLeft = parentView.getPaddingLeft();
		paddingTop = parentView.getPaddingTop();
		paddingRight = parentView.getPaddingRight();
		paddingBottom = parentView.getPaddingBottom();
		touchActive = true;
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(e2.getPointerCount()!=1) 
			touchActive=false;	//多点触摸不能进行位移

		if (touchActive&&dragEnabled) {
			float dx = e2.getRawX() - e1.getRawX();
			float dy = e2.getRawY() - e1.getRawY();
			// For example, start translation 10, offset 50 and a 30 pixel move give targetX 90.
			// That value is clamped between paddingLeft and parentWidth minus paddingRight, then
			// set as translation 40. Raw coordinates are used so the view's own movement does not
			// change the measured distance.
			float targetX = startTranslationX + offsetX + dx;
			float targetY = startTranslationY + offsetY + dy;
			
			if(targetX>parentWidth-paddingRight) targetX=parentWidth-paddingRight;
			if(targetX<paddingLeft) targetX=paddingLeft;
			float maxTop = parentHeight - paddingBottom;
			if(targetY>maxTop) targetY=maxTop;
			if(targetY<paddingTop) targetY=paddingTop;
			
			targetView.setTranslationX(targetX - offsetX );
			targetView.setTranslationY(targetY - offsetY );
		}
		return false;
	}
	@Override
	public final void onShowPress(MotionEvent e) {
	}
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		if(targetView.isClickable()) {
			targetView.performClick();
		}
		return super.onSingleTapConfirmed(e);
	}
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
