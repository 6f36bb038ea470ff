/*
 * Shows a bitmap that can be dragged with one finger. The first draw centers it in the view and
 * sets its scale from BitmapLoader.computeFitScale, and drags then shift the offset. If a draw
 * fails because the bitmap is too large, a downscaled copy replaces it and is fitted again.
 */
package app.overlay2;

import app.text.effect.BitmapLoader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public class ZoomableImageView extends View {
    private final Paint paint;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private Bitmap bitmap;
    private float offsetX, offsetY;
    private float lastX, lastY;
    /**
     * Makes centering happen once; only the oversized-draw path resets it, so calling
     * setPreviewBitmap alone does not recenter.
     */
    private boolean fitted = false;
    private float scale = 1.0f;
    private int bitmapWidth;
    private int bitmapHeight;

    public ZoomableImageView(Context context) {
        this(context, null, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.paint.setFilterBitmap(true);
    }

    private void fitBitmap() {
        if (!fitted) {
            fitted = true;
            // Centering uses the unscaled size because onDraw scales around the bitmap's own
            // center after translating. Example: a 200x100 bitmap in a 1000x800 view gets offset
            // (400, 350).
            offsetX = (getWidth() - bitmapWidth) / 2f;
            offsetY = (getHeight() - bitmapHeight) / 2f;
            scale = BitmapLoader.computeFitScale(bitmapWidth, bitmapHeight, getWidth(), getHeight(), true);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (this.bitmap == null || this.bitmap.isRecycled()) return;
        fitBitmap();
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale,
                scale,
                bitmapWidth / 2f,
                bitmapHeight / 2f
        );
        try {
            canvas.drawBitmap(this.bitmap,
                    0f,
                    0f,
                    paint
            );
        } catch (RuntimeException e) {
            // Only the oversized-bitmap error is recognized, by its message text.
            if (e.toString().contains("trying to draw too large")) {
                Bitmap scaled = bitmap;
                bitmap = null;
                // The bitmap is downscaled by a scale computed with the last flag false, swapped
                // in, refitted and redrawn.
                float newScale = BitmapLoader.computeFitScale(scaled.getWidth(), scaled.getHeight(), getWidth(), getHeight(), false);
                setPreviewBitmap(Bitmap.createScaledBitmap(
                        scaled,
                        (int) (scaled.getWidth() * newScale),
                        (int) (scaled.getHeight() * newScale),
                        true)
                );
                fitted = false; // refit
                fitBitmap();
                invalidate();
                return;
            }
        }
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                lastX = x;
                lastY = y;
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                // Movement follows only the tracked pointer. The change since the last position is
                // added to the offset, so the image moves with the finger.
                int pointerIndex = event.findPointerIndex(activePointerId);
                x = event.getX(pointerIndex);
                y = event.getY(pointerIndex);
                float offsetX = x - lastX;
                float offsetY = y - lastY;
                this.offsetX += offsetX;
                this.offsetY += offsetY;
                lastX = x;
                lastY = y;
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex2 = event.getActionIndex();
                int pointerId2 = event.getPointerId(pointerIndex2);
                if (pointerId2 == activePointerId) {
                    // 다른 활성 포인터 선택
                    int newPointerIndex = pointerIndex2 == 0 ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
        }
        // Returning true on ACTION_DOWN is what lets this view receive the following MOVE and UP
        // events.
        return true;
    }

    /**
     * Caches the size that fitBitmap and onDraw's scale pivot use.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }
}
