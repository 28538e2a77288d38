/*
 * Frame-by-frame zoom posted to CropImageView's handler: each run takes the milliseconds since
 * startTime, capped at 300, passes startScale + scaleDelta times that to zoomAt around a fixed
 * pivot, and reposts itself until the cap is reached.
 */
package com.lorritia.cropview;

/**
 * @ClassName: ZoomAnimation
 */
final class ZoomAnimation implements Runnable {

    final CropImageView view;

    private final long startTime;
    private final float startScale;
    private final float scaleDelta;
    private final float pivotX;
    private final float pivotY;
    private final float duration;

    ZoomAnimation(CropImageView view, long startTime, float startScale,
                  float scaleDelta, float pivotX, float pivotY) {
        this.view = view;
        duration = 300.0F;
        this.startTime = startTime;
        this.startScale = startScale;
        this.scaleDelta = scaleDelta;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        // scaleDelta is per millisecond, so the last frame lands on startScale + 300 * scaleDelta,
        // the target ACTION_UP computed.
        float currentMs = Math.min(duration, (float) (now - startTime));
        view.zoomAt(startScale + scaleDelta * currentMs, pivotX, pivotY);
        if (currentMs < duration) {
            view.handler.post(this);
        }
    }
}
