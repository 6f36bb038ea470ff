/*
 * Draws one bitmap, styled by a ThreeDBox (alpha, blur mask, rotation, per-axis scale and a 3D
 * transformation matrix), between background and foreground layers painted by an optional
 * CanvasDrawer. One-finger drags move the bitmap by changing the view's offset. Pinches, through
 * the inner ScaleListener, zoom the whole canvas around the pinch focus. The box's own offset
 * shifts the origin handed to the listener. A bitmap must be set on the box before the first draw,
 * since centering and drawing read its size.
 */
package jp.gr.java_conf.k_independent.picture_plus.image;

import menu.CanvasDrawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import kotlin.ranges.RangesKt;

import jp.gr.java_conf.k_independent.textlibrary.text.Text3DTransformation;

public final class ImageThreeDView extends View {

    /**
     * Sentinel meaning no pointer is being tracked; MotionEvent pointer ids are never negative.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int invalidPointerId;

    private final ScaleGestureDetector scaleDetector;

    private ThreeDBox box;

    /**
     * Top-left of the bitmap in unzoomed canvas units, set once by centering and then moved by
     * drags.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Stays true until the first draw, so centering runs once and later drags are not overwritten.
     */
    private boolean needsCentering;

    /**
     * Pivot of the canvas zoom, taken from the latest pinch; while scale is 1 its value has no
     * effect.
     */
    private float focusX;
    private float focusY;

    /**
     * Screen position of the active pointer at the previous event, used to turn moves into deltas.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Canvas zoom factor, kept within 0.3 to 3.0 by the scale listener.
     */
    private float scale;

    private int activePointerId;

    private final Paint paint;

    private CanvasDrawer onMenuActionListener;

    public ImageThreeDView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageThreeDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        invalidPointerId = -1;
        box = new ThreeDBox();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        scale = 1.0f;
        activePointerId = invalidPointerId;
        paint = new Paint();
        needsCentering = true;
        paint.setFilterBitmap(true);
    }

    /**
     * Runs from onDraw rather than the constructor because the view's width and height are still
     * zero before layout. Example: a 1080-wide view and a 480-wide bitmap give offsetX (1080 -
     * 480) / 2 = 300.
     */
    private void centerBitmap() {
        if (!needsCentering) {
            return;
        }

        needsCentering = false;

        Bitmap bitmap;

        bitmap = box.getBitmap();
        assert (bitmap != null);
        offsetX = (getWidth() - bitmap.getWidth()) / 2.0f;

        bitmap = box.getBitmap();
        assert (bitmap != null);
        offsetY = (getHeight() - bitmap.getHeight()) / 2.0f;
    }

    public final ThreeDBox getBox() {
        return this.box;
    }

    public final CanvasDrawer getOnMenuActionListener() {
        return this.onMenuActionListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap;

        centerBitmap();

        // The zoom is applied before anything is drawn, so background, bitmap and foreground all
        // scale together around the same focus.
        canvas.scale(scale, scale, focusX, focusY);

        // Listener origin is the view offset minus the box offset; for example, offsetX 300 and
        // box offsetX 50 put the listener's origin at 250.
        final float originX = offsetX - box.getOffsetX();
        final float originY = offsetY - box.getOffsetY();

        CanvasDrawer listener = onMenuActionListener;
        if (listener != null) {
            // save/restore keeps the listener's translation from leaking into the bitmap transform
            // below.
            canvas.save();
            canvas.translate(originX, originY);
            listener.onDrawBackground(canvas);
            canvas.restore();
        }

        bitmap = box.getBitmap();
        assert (bitmap != null);

        // The bitmap centre is the pivot for rotation and scaling, so the image turns and
        // stretches in place instead of around its corner.
        float px = bitmap.getWidth() / 2.0f;
        float py = bitmap.getHeight() / 2.0f;

        float scaleX = box.getScaleX();
        float scaleY = box.getScaleY();

        int alpha = box.getAlpha();
        int rotate = box.getRotation();

        Matrix matrix = box.getTransformation().getMatrix();

        // The paint is reused across draws, so alpha and mask filter are set on every draw from
        // the current box state.
        paint.setAlpha(alpha);
        paint.setMaskFilter(box.getMaskFilter());

        // The 3D matrix is concatenated last, so it acts on the bitmap's own coordinates first,
        // then the scale, rotation and offset translation follow.
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.rotate(rotate, px, py);
        canvas.scale(scaleX, scaleY, px, py);
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        canvas.restore();

        listener = onMenuActionListener;
        if (listener != null) {
            canvas.save();
            canvas.translate(originX, originY);
            listener.onDrawForeground(canvas);
            canvas.restore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(event);

        // The scale detector has already seen this event; returning true at the end keeps the rest
        // of the gesture stream coming to this view.
        final int action = event.getAction();
        final float x, y;
        final int pointerIndex;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                x = event.getX();
                y = event.getY();

                lastTouchX = x;
                lastTouchY = y;
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                pointerIndex = event.findPointerIndex(activePointerId);
                x = event.getX(pointerIndex);
                y = event.getY(pointerIndex);

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!scaleDetector.isInProgress()) {
                    final float distanceX = x - lastTouchX;
                    // Deltas are divided by the zoom so the bitmap follows the finger: at scale 2
                    // a 40-pixel move shifts the offset by 20, which the canvas magnifies back to
                    // 40.
                    final float distanceY = (y - lastTouchY) / scale;
                    offsetX += distanceX / scale;
                    offsetY += distanceY;
                    invalidate();
                }
                // The last position is updated even during a pinch, so a drag resuming afterwards
                // does not jump.
                lastTouchX = x;
                lastTouchY = y;

                CanvasDrawer listener = onMenuActionListener;
                if (listener != null) {
                    // The listener is told about every move, including ones during a pinch that
                    // did not shift the offset.
                    listener.onTextMoved();
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                // Clearing the id ends tracking until the next ACTION_DOWN picks a pointer again.
                activePointerId = invalidPointerId;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = invalidPointerId;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // The index of the pointer that lifted is packed into the action bits, so it is
                // masked out and shifted down.
                pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // The other of the first two pointers becomes active, and the last position
                    // jumps to it so the next move's delta starts from that finger.
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }

                break;
            }
        }

        return true;
    }

    public final void setBox(ThreeDBox box) {
        this.box = box;
    }

    public final void setOnMenuActionListener(CanvasDrawer listener) {
        this.onMenuActionListener = listener;
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom compounds across steps; for example, scale 2.5 times factor 1.5 gives 3.75,
            // which the clamp below cuts to 3.0.
            scale *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scale = RangesKt.coerceAtLeast(0.3f, RangesKt.coerceAtMost(scale, 3.0f));

            // The focus is refreshed on every step, so the pivot follows the fingers during the
            // pinch.
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            invalidate();

            return true;
        }

    }

    /**
     * Mutable holder of the drawing settings that onDraw reads on every frame; changes show after
     * the view is invalidated. Defaults are unit scale, opaque alpha and zero rotation, with no
     * bitmap and no mask filter.
     */
    public static final class ThreeDBox {

        private boolean enabled;

        private int alpha;

        private int rotation;

        /**
         * A null filter draws the bitmap without blur.
         */
        private BlurMaskFilter maskFilter;

        private Bitmap bitmap;

        private float scaleX;

        private float scaleY;

        /**
         * Its matrix is concatenated onto the canvas after the rotation and scale.
         */
        private Text3DTransformation transformation;

        /**
         * Subtracted from the view offset to place the listener's background and foreground
         * layers.
         */
        private float offsetX;

        private float offsetY;

        public ThreeDBox() {
            scaleX = 1.0f;
            scaleY = 1.0f;
            alpha = 255;
            transformation = new Text3DTransformation();
        }

        public final int getAlpha() {
            return this.alpha;
        }

        public final int getRotation() {
            return this.rotation;
        }

        public final BlurMaskFilter getMaskFilter() {
            return this.maskFilter;
        }

        public final Bitmap getBitmap() {
            return this.bitmap;
        }

        public final float getScaleX() {
            return this.scaleX;
        }

        public final float getScaleY() {
            return this.scaleY;
        }

        public final Text3DTransformation getTransformation() {
            return this.transformation;
        }

        public final float getOffsetX() {
            return this.offsetX;
        }

        public final float getOffsetY() {
            return this.offsetY;
        }

        public final boolean isEnabled() {
            return this.enabled;
        }

        public final void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Used directly as the Paint alpha, from 0 (invisible) to 255 (opaque).
         */
        public final void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        /**
         * Degrees, passed to Canvas.rotate about the bitmap centre, so positive values turn
         * clockwise.
         */
        public final void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public final void setMaskFilter(BlurMaskFilter maskFilter) {
            this.maskFilter = maskFilter;
        }

        public final void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public final void setScaleX(float scaleX) {
            this.scaleX = scaleX;
        }

        public final void setScaleY(float scaleY) {
            this.scaleY = scaleY;
        }

        public final void setTransformation(Text3DTransformation transformation) {
            this.transformation = transformation;
        }

        public final void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        public final void setOffsetY(float offsetY) {
            this.offsetY = offsetY;
        }
    }
}
