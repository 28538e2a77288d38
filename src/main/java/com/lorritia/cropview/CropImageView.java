/*
 * Shows a bitmap fitted to the view and lets the user drag and resize a crop rectangle over it,
 * then copies that region out of the source bitmap. The crop is kept in bitmap pixels (cropBounds)
 * and mapped through the image matrix into view pixels (cropRect) on every draw, while touch
 * deltas go the other way, scaled by the ratio of the two sizes. The image matrix is baseMatrix
 * (fit and centre) followed by userMatrix (zoom and pan). setImageBitmap fits the image, deferring
 * the fit to onLayout through BitmapFitTask while the view has no width, and centres an initial
 * crop; getCroppedImage needs it to have run. On release the view animates, through ZoomAnimation
 * and zoomAt, toward a zoom at which the crop spans about half the view, and zoomAt re-centres the
 * image and pans it so the crop stays on screen.
 */
package com.lorritia.cropview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solbetix.ids.ColorRes;
import com.solbetix.ids.DrawableRes;
import com.lorritia.bitmap.MatrixUtils;

/**
 * @ClassName: CropImageView
 */
public class CropImageView extends ImageView {

    /**
     * 手势修改模式
     */
    public enum ModifyMode {
        /**
         * Move is chosen by a press inside the crop, Grow by one on an edge or corner, and None
         * after release or cancel; onDraw hides the handles in Move and draws only the grabbed
         * ones in Grow.
         */
        None, Move, Grow
    }

    /**
     * CropImageView 底部矩阵
     */
    private Matrix baseMatrix;
    /**
     * CropImageView 手势矩阵
     */
    private Matrix userMatrix;
    /**
     * CropImageView display 矩阵(显示)
     */
    private Matrix displayMatrix;

    /**
     * Fit job saved by fitBitmap while the view has no width; onLayout runs it once and clears it,
     * and a second call before layout replaces the first job.
     */
    private Runnable pendingAction;

    /**
     * 手势修改模式
     */
    private ModifyMode modifyMode;
    /**
     * 触摸拖动时 边框拖动触摸误差
     */
    private final float touchTolerance = 20;

    /**
     * The bitmap last given to setImageBitmap; getCroppedImage copies from it and BitmapFitTask
     * sizes maxScale from it.
     */
    Bitmap sourceBitmap;

    /**
     * Set on ACTION_DOWN: DEFAULT alone for a miss, CENTER alone for a press inside the crop, or
     * DEFAULT plus one or more edge bits.
     */
    private int hitFlags;
    private Drawable horizontalHandle;
    private Drawable verticalHandle;

    /**
     * cropBounds mapped into view pixels and rounded; rebuilt by updateCropRect on each onDraw and
     * after a centre drag, and used for hit-testing, drawing and constrainImage.
     */
    private Rect cropRect;

    /**
     * The bitmap's own bounds, (0, 0, width, height); every touch step keeps cropBounds inside it.
     */
    private RectF imageBounds;
    /**
     * The crop in bitmap pixels: the value the touch handlers edit and getCroppedImage copies.
     */
    private RectF cropBounds;

    /**
     * Pointer position at ACTION_DOWN, then overwritten after every ACTION_MOVE, so each move
     * applies only the delta since the previous event.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Size from the last onLayout, -1 before it; ACTION_UP uses it to size the release zoom.
     */
    private int viewWidth;
    private int viewHeight;

    private Paint outlinePaint;
    private Paint noFocusPaint;

    /**
     * Crop width divided by height when maintainAspectRatio is on; 2 by default.
     */
    private float ratio;
    private boolean maintainAspectRatio;
    /**
     * Recomputed on each edge drag: true when the dragged corner moved farther from the opposite
     * corner, which makes the aspect-locked branches grow the crop instead of shrinking it.
     */
    private boolean reversed;
    /**
     * Upper bound for zoomAt's target scale; assigned only when BitmapFitTask runs.
     */
    float maxScale;

    /**
     * Bound to the looper of the thread that constructs the view; ACTION_UP and ZoomAnimation post
     * animation frames to it.
     */
    Handler handler;

    /**
     * Smallest crop height in bitmap pixels; when the aspect ratio is locked the smallest width is
     * this times ratio.
     */
    private final static float MIN_EDGES = 15;

    /**
     * Fraction of the view that the crop should span after the release zoom.
     */
    private final static float CROP_SCALE = 0.5f;

    /**
     * The three constructors set identical defaults: identity matrices, sizes -1 until layout,
     * aspect lock off with ratio 2, then paints and handles from initialize.
     */
    public CropImageView(Context context) {
        super(context);
        baseMatrix = new Matrix();
        userMatrix = new Matrix();
        displayMatrix = new Matrix();

        pendingAction = null;
        viewWidth = -1;
        viewHeight = -1;
        modifyMode = ModifyMode.None;

        outlinePaint = new Paint();
        noFocusPaint = new Paint();
        ratio = 2;
        maintainAspectRatio = false;
        reversed = false;

        initialize();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        userMatrix = new Matrix();
        displayMatrix = new Matrix();

        pendingAction = null;
        viewWidth = -1;
        viewHeight = -1;
        modifyMode = ModifyMode.None;

        outlinePaint = new Paint();
        noFocusPaint = new Paint();
        ratio = 2;
        maintainAspectRatio = false;
        reversed = false;

        initialize();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseMatrix = new Matrix();
        userMatrix = new Matrix();
        displayMatrix = new Matrix();

        pendingAction = null;
        viewWidth = -1;
        viewHeight = -1;
        modifyMode = ModifyMode.None;

        outlinePaint = new Paint();
        noFocusPaint = new Paint();
        ratio = 2;
        maintainAspectRatio = false;
        reversed = false;

        initialize();
    }

    /**
     * Straight-line distance between two points; only the reversed test uses it.
     */
    private static float distance(float x, float y, float x2, float y2) {
        return (float) Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2));
    }

    /**
     * Adds a pan in view pixels, because userMatrix is applied after baseMatrix; it shows only
     * after setImageMatrix(computeDisplayMatrix()).
     */
    private void translate(float f, float f1) {
        userMatrix.postTranslate(f, f1);
    }

    /**
     * fitBitmap img to View
     * @param bitmap image
     */
    final void fitBitmap(Bitmap bitmap) {
        // Before layout the size is unknown, so the fit is queued for onLayout; the queued
        // BitmapFitTask also recomputes maxScale, which this direct path does not.
        if (getWidth() <= 0) {
            pendingAction = new BitmapFitTask(this, bitmap);
            return;
        }
        if (bitmap != null) {
            Matrix matrix = baseMatrix;

            int image_w = bitmap.getWidth();
            int image_h = bitmap.getHeight();
            int view_w = getWidth();
            int view_h = getHeight();

            float widthScale = view_w * 1.0f / image_w;
            float heightScale = view_h * 1.0f / image_h;

            // The smaller factor fits the whole image and leaves bars on the other axis, centred
            // by the translation: a 2000x1000 bitmap in a 1000x1000 view gives scale 0.5 and an
            // offset of (0, 250).
            float scale = Math.min(widthScale, heightScale);
            matrix.reset();
            matrix.postScale(scale, scale);
            matrix.postTranslate((view_w - (image_w * scale)) / 2F, (view_h - (image_h * scale)) / 2F);
        } else {
            baseMatrix.reset();
        }
        // Any zoom or pan is discarded, so each fit starts from the base view.
        userMatrix.reset();
        setImageMatrix(computeDisplayMatrix());
    }

    private void initialize() {
        // Matrix scale type makes ImageView draw with whatever matrix is passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        Resources res = getResources();

        horizontalHandle = res.getDrawable(DrawableRes.camera_crop_horizontal);
        verticalHandle = res.getDrawable(DrawableRes.camera_crop_vertical);

        cropRect = new Rect();
        imageBounds = new RectF();
        cropBounds = new RectF();
        // Translucent grey laid over the area outside the crop.
        noFocusPaint.setARGB(0xa0, 0x32, 0x32, 0x32);

        outlinePaint.setColor(Color.YELLOW);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Replaces the yellow set above with the boundingColor resource.
        outlinePaint.setColor(getResources().getColor(ColorRes.boundingColor));
        handler = new Handler();
    }

    /**
     * Base fit first, then the user's zoom and pan. The same displayMatrix instance is refilled on
     * each call, so a caller that keeps the result sees it change.
     */
    private Matrix computeDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        return displayMatrix;
    }

    /**
     * Uses the matrix last set on the view, so it must run after setImageMatrix for the rect to
     * match what is shown.
     */
    private void updateCropRect() {
        RectF rect = new RectF(cropBounds);
        getImageMatrix().mapRect(rect);

        int left = Math.round(rect.left);
        int top = Math.round(rect.top);
        int right = Math.round(rect.right);
        int bottom = Math.round(rect.bottom);

        cropRect.set(left, top, right, bottom);
    }

    private void constrainImage() {
        // A positive min is how far the crop rectangle sticks out past the left or top edge. A
        // negative max is how far it sticks out past the right or bottom edge. Only one shift per
        // axis is applied, and left and top take precedence. cropRect is in view pixels, so the
        // edges are the view's own, not its place in the parent.
        int min_x = Math.max(0, -cropRect.left);
        int max_x = Math.min(0, getWidth() - cropRect.right);
        int min_y = Math.max(0, -cropRect.top);
        int max_y = Math.min(0, getHeight() - cropRect.bottom);

        // Example: a cropRect right edge at 1100 in a 1080-wide view gives min_x 0 and max_x -20,
        // so the image shifts 20 pixels left.
        if (min_x == 0) {
            min_x = max_x;
        }
        if (min_y == 0) {
            min_y = max_y;
        }
        // cropRect is not rebuilt here; it catches up with the pan on the next onDraw.
        if (min_x != 0 || min_y != 0) {
            translate(min_x, min_y);
            setImageMatrix(computeDisplayMatrix());
        }
    }

    /**
     * Copies the cropBounds region of sourceBitmap at the bitmap's own resolution, whatever the
     * zoom. Edges are truncated to ints and the result is RGB_565, which has no alpha channel.
     */
    public final Bitmap getCroppedImage() {
        int width = (int) cropBounds.width();
        int height = (int) cropBounds.height();

        Rect target = new Rect(0, 0, width, height);
        Rect source = new Rect((int) cropBounds.left, (int) cropBounds.top, (int) cropBounds.right, (int) cropBounds.bottom);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(sourceBitmap, source, target, null);
        return bitmap;
    }

    /**
     * 缩放到到指定比例（指定比例为当前显示比例的相对值）
     * @param zoom 缩放比例
     * @param centerX 缩放中心X
     * @param centerY 缩放中心Y
     */
    protected final void zoomAt(float zoom, float centerX, float centerY) {
        // Caps the absolute target scale at maxScale.
        zoom = zoom > maxScale ? maxScale : zoom;
        // Dividing by the current userMatrix scale turns the absolute target into a step factor,
        // so repeated calls with the same zoom do not compound; ZoomAnimation passes an absolute
        // scale on every frame.
        float scale = zoom / MatrixUtils.getScaleX(userMatrix);
        userMatrix.postScale(scale, scale, centerX, centerY);
        setImageMatrix(computeDisplayMatrix());

        if (sourceBitmap != null) {
            Matrix matrix = computeDisplayMatrix();
            RectF rectf = new RectF(imageBounds);
            matrix.mapRect(rectf);
            // On each axis, an image smaller than the view is centred and a larger one is pulled
            // so no gap shows at an edge. Example: a view 1000 tall and an image 600 tall at top
            // 100 give dy = 200 - 100 = 100, putting the image at 200 to 800.
            float dy, height = rectf.height();
            if (height < getHeight()) {
                dy = (getHeight() - height) / 2f - rectf.top;
            } else {
                // A gap at the top is closed first; the bottom is checked only when the top is
                // flush or above the view.
                if (rectf.top > 0) {
                    dy = -rectf.top;
                } else if (rectf.bottom < getHeight()) {
                    dy = (getHeight() - rectf.bottom);
                } else {
                    dy = 0;
                }
            }
            float dx, width = rectf.width();
            if (width < getWidth()) {
                dx = (getWidth() - width) / 2f - rectf.left;
            } else {
                if (rectf.left > 0) {
                    dx = -rectf.left;
                } else if (rectf.right < getWidth()) {
                    dx = getWidth() - rectf.right;
                } else {
                    dx = 0;
                }
            }
            translate(dx, dy);
            setImageMatrix(computeDisplayMatrix());
        }
        // Runs even without a bitmap, and may undo part of the centring to keep the crop
        // rectangle, as last computed, inside the view.
        constrainImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed each frame so the overlay follows any matrix change since the last draw.
        updateCropRect();

        Rect drawRect = new Rect();
        getDrawingRect(drawRect);

        // Four strips dim everything outside the crop without overlapping: the full-height strip
        // left of it, the strip above it out to the right edge, the strip right of it down to the
        // bottom, and the strip below it between its sides.
        Rect otherRect = new Rect(drawRect.left, drawRect.top, cropRect.left, drawRect.bottom);
        canvas.drawRect(otherRect, noFocusPaint);

        otherRect.set(cropRect.left, drawRect.top, drawRect.right, cropRect.top);
        canvas.drawRect(otherRect, noFocusPaint);

        otherRect.set(cropRect.right, cropRect.top, drawRect.right, drawRect.bottom);
        canvas.drawRect(otherRect, noFocusPaint);

        otherRect.set(cropRect.left, cropRect.bottom, cropRect.right, drawRect.bottom);
        canvas.drawRect(otherRect, noFocusPaint);

        canvas.drawRect(cropRect, outlinePaint);

        int left = cropRect.left + 1;
        int right = cropRect.right + 1;
        int top = cropRect.top + 4;
        int bottom = cropRect.bottom + 3;

        // Half sizes, so each handle drawable is centred on its edge's midpoint.
        int widthWidth = horizontalHandle.getIntrinsicWidth() / 2;
        int widthHeight = horizontalHandle.getIntrinsicHeight() / 2;
        int heightWidth = verticalHandle.getIntrinsicWidth() / 2;
        int heightHeight = verticalHandle.getIntrinsicHeight() / 2;

        int middleX = cropRect.left + (cropRect.right - cropRect.left) / 2;
        int middleY = cropRect.top + (cropRect.bottom - cropRect.top) / 2;

        // During a centre drag no handles are drawn; in Grow only the grabbed edges get one, in
        // None all four do.
        if (modifyMode == ModifyMode.Move) {
            return;
        }

        if (modifyMode == ModifyMode.None || (hitFlags & LEFT) == LEFT) {
            horizontalHandle.setBounds(left - widthWidth, middleY - widthHeight, left + widthWidth, middleY + widthHeight);
            horizontalHandle.draw(canvas);
        }
        if (modifyMode == ModifyMode.None || (hitFlags & RIGHT) == RIGHT) {
            horizontalHandle.setBounds(right - widthWidth, middleY - widthHeight, right + widthWidth, middleY + widthHeight);
            horizontalHandle.draw(canvas);
        }
        if (modifyMode == ModifyMode.None || (hitFlags & TOP) == TOP) {
            verticalHandle.setBounds(middleX - heightWidth, top - heightHeight, middleX + heightWidth, top + heightHeight);
            verticalHandle.draw(canvas);
        }
        if (modifyMode == ModifyMode.None || (hitFlags & BOTTOM) == BOTTOM) {
            verticalHandle.setBounds(middleX - heightWidth, bottom - heightHeight, middleX + heightWidth, bottom + heightHeight);
            verticalHandle.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The size is kept for ACTION_UP; a fit queued before the view had a width runs here once
        // and is then dropped.
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    // Hit flags of a touch; DEFAULT alone means nothing was hit
    private static final int DEFAULT = 0x0001, LEFT = 0x0002, RIGHT = 0x0004, TOP = 0x0008, BOTTOM = 0x0010, CENTER = 0x0020;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on every press, so a press that misses everything leaves DEFAULT and the
                // following moves change nothing.
                hitFlags = DEFAULT;
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                Rect hitRect = new Rect(cropRect);
                int flags = DEFAULT;

                // An edge counts only when the touch is within touchTolerance of it and also
                // within the crop's span on the other axis, widened by the same tolerance.
                boolean inVerticalSlot = touchDownY >= hitRect.top - touchTolerance && touchDownY <= hitRect.bottom + touchTolerance;
                boolean inHorizontalSlot = touchDownX >= hitRect.left - touchTolerance && touchDownX <= hitRect.right + touchTolerance;

                // Left
                if (Math.abs(hitRect.left - touchDownX) < touchTolerance && inVerticalSlot) {
                    // With the aspect ratio locked an edge hit becomes the nearer corner, since
                    // the locked resize handles only corners; for example, a left-edge press below
                    // centreY becomes LEFT | BOTTOM.
                    flags = DEFAULT | LEFT;
                    if (maintainAspectRatio) {
                        if (touchDownY > hitRect.centerY()) {
                            flags = DEFAULT | LEFT | BOTTOM;
                        } else {
                            flags = DEFAULT | LEFT | TOP;
                        }
                    }
                }
                // Right
                if (Math.abs(hitRect.right - touchDownX) < touchTolerance && inVerticalSlot) {
                    flags |= RIGHT;
                    if (maintainAspectRatio) {
                        if (touchDownY > hitRect.centerY()) {
                            flags |= BOTTOM;
                        } else {
                            flags |= TOP;
                        }
                    }
                }
                // Top
                if (Math.abs(hitRect.top - touchDownY) < touchTolerance && inHorizontalSlot) {
                    flags |= TOP;
                    if (maintainAspectRatio) {
                        if (touchDownX > hitRect.centerX()) {
                            flags |= RIGHT;
                        } else {
                            flags |= LEFT;
                        }
                    }
                }
                // Bottom
                if (Math.abs(hitRect.bottom - touchDownY) < touchTolerance && inHorizontalSlot) {
                    flags |= BOTTOM;
                    if (maintainAspectRatio) {
                        if (touchDownX > hitRect.centerX()) {
                            flags |= RIGHT;
                        } else {
                            flags |= LEFT;
                        }
                    }
                }
                if (flags == DEFAULT && hitRect.contains((int) touchDownX, (int) touchDownY)) {
                    // CENTER replaces DEFAULT rather than joining it, so a centre press and a miss
                    // are single values, while an edge set always keeps the DEFAULT bit.
                    flags = CENTER;
                }

                if (flags != DEFAULT) {
                    hitFlags = flags;
                    // Any edge set means Grow; onDraw reads the mode to choose which handles to
                    // show.
                    modifyMode = hitFlags == CENTER ? ModifyMode.Move : ModifyMode.Grow;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only clears the mode, with no release zoom.
                modifyMode = ModifyMode.None;
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                modifyMode = ModifyMode.None;
                float width = cropRect.width();
                float height = cropRect.height();

                // Factor that would make the crop span CROP_SCALE of the view on its tighter axis.
                // Example: a 200x200 crop in a 1000x1600 view gives min(2.5, 4) = 2.5.
                float dynamic_scale = Math.min(viewWidth / width * CROP_SCALE, viewHeight / height * CROP_SCALE);

                float min_scale = 1f;

                // Target user scale, never below 1, the base fit; at user scale 1 the example
                // gives fixed = 2.5.
                float fixed = Math.max(min_scale, dynamic_scale * MatrixUtils.getScaleX(userMatrix));

                // Scale To Really Size
                if (Math.abs((fixed - MatrixUtils.getScaleX(userMatrix)) / fixed) > 0.1) {
                    // The zoom is animated only when the target differs from the current scale by
                    // more than 10 percent of the target: in the example (2.5 - 1) / 2.5 = 0.6.
                    // The pivot is the crop centre mapped into view pixels, the fixed point of the
                    // scaling before zoomAt re-centres.
                    float targetX = cropBounds.centerX();
                    float targetY = cropBounds.centerY();

                    float[] value = { targetX, targetY };
                    getImageMatrix().mapPoints(value);
                    float centerX = value[0];
                    float centerY = value[1];

                    // scaleDelta is a per-millisecond step; this 300 must match ZoomAnimation's
                    // duration for the last frame to reach fixed.
                    int times = 300;
                    float scaleDelta = (fixed - MatrixUtils.getScaleX(userMatrix)) / times;
                    float startScale = MatrixUtils.getScaleX(userMatrix);
                    long startTime = System.currentTimeMillis();
                    handler.post(new ZoomAnimation(this, startTime, startScale, scaleDelta, centerX, centerY));
                }
                // Redraws with modifyMode None so all four handles come back.
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();

                // Only edge drags recompute reversed; a lone side never matches a corner pair, so
                // it yields false.
                if (!(hitFlags == CENTER || hitFlags == DEFAULT)) {
                    // true when the dragged corner moves away from the opposite corner
                    reversed = ((hitFlags & (LEFT | TOP)) == (LEFT | TOP)
                            && distance(cropRect.right, cropRect.bottom, touchDownX, touchDownY) < distance(
                                    cropRect.right, cropRect.bottom, moveX, moveY))
                            || ((hitFlags & (LEFT | BOTTOM)) == (LEFT | BOTTOM)
                            && distance(cropRect.right, cropRect.top, touchDownX, touchDownY) < distance(
                                    cropRect.right, cropRect.top, moveX, moveY))
                            || ((hitFlags & (RIGHT | TOP)) == (RIGHT | TOP)
                            && distance(cropRect.left, cropRect.bottom, touchDownX, touchDownY) < distance(
                                    cropRect.left, cropRect.bottom, moveX, moveY))
                            || ((hitFlags & (RIGHT | BOTTOM)) == (RIGHT | BOTTOM)
                            && distance(cropRect.left, cropRect.top, touchDownX, touchDownY) < distance(
                                    cropRect.left, cropRect.top, moveX, moveY));
                }

                int edge = hitFlags;
                float distanceX = moveX - touchDownX;
                float distanceY = moveY - touchDownY;

                Rect rect = new Rect(cropRect);

                if (edge == DEFAULT) {
                    // Nothing
                } else if (edge == CENTER) {
                    // The drag is scaled from view to bitmap pixels by the crop's size in each
                    // space: a crop 400 bitmap pixels wide shown 200 view pixels wide turns a
                    // 10-pixel drag into 20.
                    float cropX = distanceX * (cropBounds.width() / rect.width());
                    float cropY = distanceY * (cropBounds.height() / rect.height());

                    Rect r = new Rect(cropRect);
                    cropBounds.offset(cropX, cropY);
                    // Shifts the crop back inside imageBounds, left and top first, then right and
                    // bottom. Example: a 300-wide crop moved to -50..250 in a 1000-wide image is
                    // shifted 50 to 0..300.
                    cropBounds.offset(Math.max(0, imageBounds.left - cropBounds.left),
                            Math.max(0, imageBounds.top - cropBounds.top));

                    cropBounds.offset(Math.min(0, imageBounds.right - cropBounds.right),
                            Math.min(0, imageBounds.bottom - cropBounds.bottom));

                    // Rebuilt here so the dirty area below covers both the old and the new
                    // positions.
                    updateCropRect();

                    r.union(cropRect);
                    // Widened by a handle size on each side so anything drawn just outside the
                    // outline is repainted too.
                    r.inset(-(horizontalHandle.getIntrinsicWidth()), -(verticalHandle.getIntrinsicHeight()));
                    invalidate(r);
                } else {
                    // A single side ignores movement across it: dragging the left edge uses only
                    // the horizontal delta.
                    float dx = (edge & (LEFT | RIGHT)) == 0 ? 0 : distanceX;
                    float dy = (edge & (TOP | BOTTOM)) == 0 ? 0 : distanceY;
                    float cropX = dx * (cropBounds.width() / rect.width());
                    float cropY = dy * (cropBounds.height() / rect.height());

                    // Drag length in bitmap pixels split into ratio + 1 parts; a locked corner
                    // step moves ratio parts across and one part down, which keeps width over
                    // height at ratio. Example: ratio 2 and a (30, 40) drag give 50 / 3, about
                    // 16.7, so the width changes by about 33.3 and the height by 16.7.
                    float cropMoveXaxis = (float) Math.sqrt(cropX * cropX + cropY * cropY) / (ratio + 1);

                    float left = cropBounds.left;
                    float right = cropBounds.right;
                    float top = cropBounds.top;
                    float bottom = cropBounds.bottom;

                    // Minimum sizes in bitmap pixels; with ratio 2 locked, the crop cannot shrink
                    // below 30 by 15.
                    float min_edges = maintainAspectRatio ? MIN_EDGES * ratio : MIN_EDGES;

                    // The direction comes from reversed, not from the drag's sign: not reversed
                    // moves the corner toward the opposite corner and shrinks the crop, reversed
                    // moves it away and grows it.
                    if (maintainAspectRatio) {
                        if ((edge & (LEFT | TOP)) == (LEFT | TOP)) {
                            float new_width;
                            float new_height;
                            if (reversed) {
                                new_height = -cropMoveXaxis;
                                new_width = ratio * new_height;
                            } else {
                                new_width = ratio * cropMoveXaxis;
                                new_height = cropMoveXaxis;
                            }

                            // A step is applied whole or not at all: if it would cross the image
                            // edge or fall under a minimum size, this corner stays put for this
                            // event.
                            if (left + new_width > imageBounds.left && top + new_height > imageBounds.top &&
                                    right - (left + new_width) > min_edges &&
                                    bottom - (top + new_height) > MIN_EDGES) {
                                left += new_width;
                                top += new_height;
                            }
                        }
                        if ((edge & (LEFT | BOTTOM)) == (LEFT | BOTTOM)) {
                            float new_width;
                            float new_height;

                            if (reversed) {
                                new_width = -cropMoveXaxis * ratio;
                                new_height = cropMoveXaxis;
                            } else {
                                new_width = ratio * cropMoveXaxis;
                                new_height = -cropMoveXaxis;
                            }

                            if (left + new_width > imageBounds.left && bottom + new_height < imageBounds.bottom &&
                                    right - (left + new_width) > min_edges &&
                                    bottom - (top + new_height) > MIN_EDGES) {
                                left += new_width;
                                bottom += new_height;
                            }
                        }
                        if ((edge & (RIGHT | TOP)) == (RIGHT | TOP)) {
                            float new_width;
                            float new_height;

                            if (reversed) {
                                new_width = ratio * cropMoveXaxis;
                                new_height = -cropMoveXaxis;
                            } else {
                                new_width = -cropMoveXaxis * ratio;
                                new_height = cropMoveXaxis;
                            }

                            if (right + new_width < imageBounds.right && top + new_height > imageBounds.top &&
                                    right + new_width - left > min_edges &&
                                    bottom - (top + new_height) > MIN_EDGES) {
                                right += new_width;
                                top += new_height;
                            }
                        }
                        if ((edge & (RIGHT | BOTTOM)) == (RIGHT | BOTTOM)) {
                            float new_width;
                            float new_height;
                            if (reversed) {
                                new_width = ratio * cropMoveXaxis;
                                new_height = cropMoveXaxis;
                            } else {
                                new_height = -cropMoveXaxis;
                                new_width = ratio * new_height;
                            }
                            if (right + new_width < imageBounds.right && bottom + new_height < imageBounds.bottom &&
                                    right + new_width - left > min_edges &&
                                    bottom + new_height - top > MIN_EDGES) {
                                right += new_width;
                                bottom += new_height;
                            }
                        }
                    } else {
                        // Without the lock each grabbed side moves by its own delta, with the same
                        // all-or-nothing bound and size checks.
                        if ((edge & LEFT) == LEFT) {
                            if (right - (left + cropX) > min_edges && (left + cropX) > imageBounds.left) {
                                left += cropX;
                            }
                        }
                        if ((edge & RIGHT) == RIGHT) {
                            if (right + cropX - left > min_edges && (right + cropX) < imageBounds.right) {
                                right += cropX;
                            }
                        }
                        if ((edge & TOP) == TOP) {
                            if (bottom - (top + cropY) > MIN_EDGES && (top + cropY) > imageBounds.top) {
                                top += cropY;
                            }
                        }
                        if ((edge & BOTTOM) == BOTTOM) {
                            if ((bottom + cropY) - top > MIN_EDGES && (bottom + cropY) < imageBounds.bottom) {
                                bottom += cropY;
                            }
                        }
                    }
                    cropBounds.set(left, top, right, bottom);
                    // Final clamp back into imageBounds, the same two shifts as for a centre drag;
                    // onDraw then rebuilds cropRect.
                    cropBounds.offset(Math.max(0, imageBounds.left - cropBounds.left),
                            Math.max(0, imageBounds.top - cropBounds.top));

                    cropBounds.offset(Math.min(0, imageBounds.right - cropBounds.right),
                            Math.min(0, imageBounds.bottom - cropBounds.bottom));

                    invalidate();
                }
                // The next move measures from here, so deltas are per event rather than from the
                // press.
                touchDownX = moveX;
                touchDownY = moveY;

                // Runs on every move, including after a missed press, and pans the image whenever
                // the crop rectangle has left the view.
                constrainImage();
                break;
        }
        // Returning true consumes every event, so the rest of the gesture comes to this view.
        return true;
    }

    public void setDrawableHorizontal(int drawableResId) {
        // Handle drawn on the left and right edges; no redraw is requested here.
        horizontalHandle = getResources().getDrawable(drawableResId);
    }

    public void setDrawableVertical(int drawableResId) {
        // Handle drawn on the top and bottom edges; no redraw is requested here.
        verticalHandle = getResources().getDrawable(drawableResId);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        sourceBitmap = bitmap;

        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.setDither(true);
        }
        fitBitmap(bitmap);

        // bitmap must not be null here, since its size is read after the fit.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        imageBounds.set(0, 0, width, height);

        // The initial crop is 80% of the shorter side, narrowed on one axis to ratio when locked,
        // and centred. Example: a 1000x800 bitmap with ratio 2 gives 640x320 at (180, 240).
        int crop_width = Math.min(width, height) * 4 / 5;

        int crop_height = crop_width;

        // maintainAspectRatio and ratio must be set before this call to shape the initial crop.
        if (maintainAspectRatio) {
            if (ratio > 1) {
                crop_height = (int) (crop_width / ratio);
            } else {
                crop_width = (int) (crop_width * ratio);
            }
        }

        int x = (width - crop_width) / 2;
        int y = (height - crop_height) / 2;
        cropBounds.set(x, y, x + crop_width, y + crop_height);
        invalidate();
    }

    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
        // Read on each press and move; the current crop keeps its shape until the next
        // setImageBitmap.
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public void setNoFocusPaint(Paint noFocusPaint) {
        this.noFocusPaint = noFocusPaint;
    }

    public void setOutLinePaint(Paint outlinePaint) {
        // Replaces the stroke set up in initialize; the new paint is used as given.
        this.outlinePaint = outlinePaint;
    }

    public void setRatio(float ratio) {
        // Width over height; read by the locked resize on each move and by setImageBitmap for the
        // initial crop.
        this.ratio = ratio;
    }

}
