/*
 * Deferred fit that CropImageView queues until it has a width; onLayout runs it to fit the bitmap
 * and then set maxScale from the source bitmap.
 */
package com.lorritia.cropview;

import android.graphics.Bitmap;

/**
 * @ClassName: BitmapFitTask
 */
final class BitmapFitTask implements Runnable {

    final CropImageView view;
    private final Bitmap bitmap;

    BitmapFitTask(CropImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        view.fitBitmap(bitmap);
        // Four times the larger bitmap-to-view ratio, or 1 without a source bitmap: a 2000x1000
        // bitmap in a 1000x1000 view gives max(2, 1) * 4 = 8.
        view.maxScale = (view.sourceBitmap == null ? 1.0f : Math.max((float) (view.sourceBitmap.getWidth() * 1.0 / view.getWidth()), (float) (view.sourceBitmap.getHeight() * 1.0 / view.getHeight())) * 4);
    }
}
