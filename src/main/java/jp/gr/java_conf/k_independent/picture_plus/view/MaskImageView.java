/*
 * A square custom view that places a movable, scalable and rotatable image on a tinted mask, with
 * optional blur and stroke effects. Without a mask, onDraw draws the image, or a prebuilt effect
 * bitmap, through a translate, rotate and scale around the image centre. With a mask, it clears
 * the canvas, draws the tinted mask in mask space, draws the image with maskPaint, fills the
 * remaining area with the theme background and then draws the stroke bitmap. The effect setters
 * only store values; applyEffects must run afterwards to rebuild the effect bitmaps. setMaskBitmap
 * reads viewSize, so one of the image setters that records a size must be called first.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import app.util.DeviceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;

import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskBitmapUtils;

import app.gesture.RotationDetector;
import app.overlay.MaskRendererKt;
import app.overlay.PathTransforms;

public class MaskImageView extends View {

    /**
     * Applied through setMaskColor in init, so tintPaint has a colour filter before the first
     * draw.
     */
    private static final int DEFAULT_MASK_COLOR = Color.argb(255, 230, 230, 230);
    public static final PorterDuff.Mode MODE_SRC = PorterDuff.Mode.SRC;
    public static final PorterDuff.Mode MODE_SRC_IN = PorterDuff.Mode.SRC_IN;
    private final Paint maskPaint = new Paint();
    private Bitmap maskBitmap;
    private Bitmap imageBitmap;
    private Bitmap blurredMask;
    /**
     * Above zero turns blur on. The builders that create a BlurMaskFilter from it are only reached
     * from applyEffects when it is above zero.
     */
    private int blurRadius = 0;
    private int strokeColor = Color.BLACK;
    /**
     * Above zero turns the stroke on; it is also the border width passed to addBorder and the
     * shift used by drawImage.
     */
    private int strokeWidth = 0;
    private boolean flipHor = false;
    private boolean flipVert = false;
    /**
     * Degrees, possibly negative; the rotation listener keeps it strictly between -360 and 360.
     */
    private int imageRotationAngle;
    /**
     * Set by setMaskBitmap so that the mask's longer side covers 70% of the matching view side.
     */
    private float maskScale;
    /**
     * The image position in view pixels. When a mask is present, the getters and setters convert
     * it to mask units by dividing or multiplying by maskScale.
     */
    private float imagePosX;
    private float imagePosY;
    /**
     * Recorded only by setImageBitmapWithSize and setImageAndCenter; setMaskBitmap derives the
     * mask offset and scale from it.
     */
    private final Point viewSize = new Point();
    private int maskColor;
    /**
     * Top-left at which the unscaled mask would be centred in viewSize; drawScaled scales about
     * the mask centre, so the scaled mask stays centred.
     */
    private float maskOffsetX;
    private float maskOffsetY;
    /**
     * Image-based effect bitmap that drawImage draws in place of the image when there is no mask
     * and blur or stroke is on.
     */
    private Bitmap shadowBitmap;
    private final Paint bitmapPaint = new Paint();
    /**
     * Cleared when a pinch starts so that dragging is ignored until the finger stream ends with UP
     * or CANCEL.
     */
    private boolean touchEnabled = true;
    private float imageScaleFactor = 0.75f;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotationDetector rotationDetector;
    /**
     * Out parameter for extractAlpha. It receives the shift of the blurred alpha bitmap relative
     * to its source, so drawing the source at minus this offset lays it over its own halo.
     */
    private final int[] offset = new int[2];
    private final Paint blurPaint = new Paint();
    /**
     * Built from the mask region and centred on the mask by drawStrokeLayer.
     */
    private Bitmap strokeBitmap;
    private final Paint tintPaint = new Paint();
    /**
     * DST_ATOP with an opaque colour keeps pixels that are already drawn and fills every
     * transparent pixel with the theme background.
     */
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rectangle in mask bitmap pixels into which the whole mask bitmap is stretched when drawn.
     */
    private final RectF maskRegion = new RectF();

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs the drawing code in mask space. Example: view 1000, mask 500x400 gives an offset of
     * 250,300 and a scale of 1000/500*0.7 = 1.4, so the mask centre lands at 500,500 and the mask
     * is drawn 700 pixels wide.
     */
    private void drawScaled(Canvas canvas, Runnable code) {
        canvas.save();
        canvas.translate(maskOffsetX, maskOffsetY);
        canvas.scale(maskScale, maskScale, maskBitmap.getWidth() / 2f, maskBitmap.getHeight() / 2f);
        code.run();
        canvas.restore();
    }

    /**
     * Both constructors reach this method, so the detectors used by onTouchEvent are never null.
     */
    private void init() {
        MaskRendererKt.configurePaint(bitmapPaint);
        MaskRendererKt.configureImagePaint(maskPaint);
        MaskRendererKt.configureMaskPaint(tintPaint);
        setMaskColor(DEFAULT_MASK_COLOR);
        blurPaint.setFilterBitmap(true);
        blurPaint.setAntiAlias(true);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        overlayPaint.setColor(DeviceUtils.themeBackground(getContext()));

        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        rotationDetector = new RotationDetector(new RotationListener());
    }

    /**
     * Invalidates the view safely by determining whether the current thread
     * is the main UI thread. If not, it uses {@link View#postInvalidate()}
     * to schedule a redraw on the UI thread. Otherwise, it performs a direct
     * {@link View#invalidate()} call.
     */
    private void invalidateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Draws the mask with the tint paint, using the blurred mask when only
     * blur is applied.
     */
    private void drawMaskLayer(boolean hasBlur, boolean hasStroke, Canvas canvas) {
        // When both effects are on, the blur is baked into the stroke bitmap, so the sharp mask is
        // used. blurredMask exists only after applyEffects has run with blur on.
        if (hasBlur && !hasStroke) {
            canvas.drawBitmap(blurredMask, null, maskRegion, tintPaint);
        } else {
            canvas.drawBitmap(maskBitmap, null, maskRegion, tintPaint);
        }
    }

    /**
     * Draws the stroke layer centred on the mask using the default bitmap paint.
     */
    private void drawStrokeLayer(Canvas canvas) {
        // Example: a 500x400 mask with a 520x420 stroke bitmap is drawn at -10,-10, so the ring
        // surrounds the mask evenly.
        canvas.drawBitmap(strokeBitmap, (maskBitmap.getWidth() - strokeBitmap.getWidth()) / 2f,
                (maskBitmap.getHeight() - strokeBitmap.getHeight()) / 2f, bitmapPaint);
    }

    /**
     * DST_OUT erases the destination wherever the source is opaque; the stroke builders use it to
     * cut the mask shape out of the bordered bitmap so only the outline ring stays.
     */
    public static Paint createMaskPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        return paint;
    }

    /**
     * The blurred alpha is larger than the image, so shadowBitmap takes the alpha's size, and the
     * image is drawn at minus offset to sit centred on its halo.
     */
    private void buildShadowFromImage() {
        if (imageBitmap != null) {
            Paint alphaPaint = MaskBitmapUtils.createAlphaPaint();
            blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            Bitmap alpha = imageBitmap.extractAlpha(blurPaint, offset);
            shadowBitmap = Bitmap.createBitmap(alpha.getWidth(), alpha.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shadowBitmap);
            canvas.drawBitmap(alpha, 0, 0, alphaPaint);
            canvas.drawBitmap(imageBitmap, -offset[0], -offset[1], blurPaint);
        }
    }

    /**
     * Same as buildShadowFromImage, but the halo is built around the image after addBorder has
     * extended it by the stroke width.
     */
    private void buildTintedShadow() {
        if (imageBitmap != null) {
            Paint alphaPaint = MaskBitmapUtils.createAlphaPaint();
            Bitmap shadowInput = MaskBitmapUtils.addBorder(imageBitmap, strokeWidth, strokeColor);
            blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            Bitmap alpha = shadowInput.extractAlpha(blurPaint, offset);
            shadowBitmap = Bitmap.createBitmap(alpha.getWidth(), alpha.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shadowBitmap);
            canvas.drawBitmap(alpha, 0, 0, alphaPaint);
            canvas.drawBitmap(shadowInput, -offset[0], -offset[1], blurPaint);
        }
    }

    private void buildPlainShadow() {
        if (imageBitmap != null) {
            shadowBitmap = MaskBitmapUtils.addBorder(imageBitmap, strokeWidth, strokeColor);
        }
    }

    /**
     * The region's size placed at the origin; the stroke builders use it as the size of their
     * working bitmap.
     */
    private RectF copyMaskRegionRect() {
        RectF rect = new RectF();
        rect.set(0, 0, maskRegion.width(), maskRegion.height());
        return rect;
    }

    private void buildBlurMask() {
        if (maskBitmap != null) {
            blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            blurredMask = maskBitmap.extractAlpha(blurPaint, null);
        }
    }

    /**
     * Renders the mask at region size, borders and blurs it, recolours the blurred alpha with the
     * stroke colour, then cuts the mask shape out of the centre, leaving a blurred coloured ring.
     */
    private void buildStrokeFromMask() {
        if (maskBitmap != null) {
            RectF rect = copyMaskRegionRect();
            Paint parent = createMaskPaint();
            // Adding 0.5 before the cast rounds to the nearest pixel; for example, a region 499.6
            // wide gives 500.
            Bitmap maskSmall = Bitmap.createBitmap((int) (rect.width() + 0.5f),
                    (int) (rect.height() + 0.5f), Bitmap.Config.ARGB_8888);
            Canvas smallC = new Canvas(maskSmall);
            smallC.drawBitmap(MaskImageView.this.maskBitmap, null, rect, bitmapPaint);
            Bitmap strokeSource = MaskBitmapUtils.addBorder(maskSmall, strokeWidth, strokeColor);
            blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            Bitmap alpha = strokeSource.extractAlpha(blurPaint, null);
            // extractAlpha returns an alpha-only bitmap, so it is copied into a mutable ARGB
            // bitmap before drawing on it.
            strokeBitmap = alpha.copy(Bitmap.Config.ARGB_8888, true);
            strokeBitmap.setPremultiplied(true);
            Canvas strokeC = new Canvas(strokeBitmap);
            // SRC_IN keeps each pixel's alpha and replaces its colour with strokeColor, so the
            // blurred halo takes the stroke colour.
            strokeC.drawColor(strokeColor, PorterDuff.Mode.SRC_IN);
            strokeC.drawBitmap(maskSmall, (strokeBitmap.getWidth() - maskSmall.getWidth()) / 2f,
                    (strokeBitmap.getHeight() - maskSmall.getHeight()) / 2f, parent);
        }
    }

    /**
     * The stroke-only version of buildStrokeFromMask: no blur and no recolouring, so the ring
     * keeps the colours that addBorder produced.
     */
    private void buildStrokeFromMaskPlain() {
        if (maskBitmap != null) {
            Paint parent = createMaskPaint();
            RectF rect = copyMaskRegionRect();
            Bitmap maskSmall = Bitmap.createBitmap((int) (rect.width() + 0.5f),
                    (int) (rect.height() + 0.5f), Bitmap.Config.ARGB_8888);
            Canvas smallC = new Canvas(maskSmall);
            smallC.drawBitmap(maskBitmap, null, rect, bitmapPaint);
            strokeBitmap = MaskBitmapUtils.addBorder(maskSmall, strokeWidth, strokeColor);
            Canvas strokeC = new Canvas(strokeBitmap);
            strokeC.drawBitmap(maskSmall, (strokeBitmap.getWidth() - maskSmall.getWidth()) / 2f,
                    (strokeBitmap.getHeight() - maskSmall.getHeight()) / 2f, parent);
        }
    }

    /**
     * Draws with no mask. The translation is reduced by strokeWidth and the pivot raised by it, so
     * a bitmap bordered by strokeWidth keeps the image's place; with no stroke, both shifts are
     * zero.
     */
    private void drawImage(Canvas canvas) {
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            // A negative scale mirrors the image about the pivot, which gives the flips.
            float scaleX = !flipHor ? imageScaleFactor : -imageScaleFactor;
            float scaleY = !flipVert ? imageScaleFactor : -imageScaleFactor;
            float pivotX = (imageBitmap.getWidth() / 2f) + strokeWidth;
            float pivotY = (imageBitmap.getHeight() / 2f) + strokeWidth;
            boolean blurOn = blurRadius > 0;
            boolean strokeOn = strokeWidth > 0;
            canvas.save();
            canvas.translate(imagePosX - strokeWidth, imagePosY - strokeWidth);
            canvas.rotate(imageRotationAngle, pivotX, pivotY);
            canvas.scale(scaleX, scaleY, pivotX, pivotY);
            // With an effect on but no shadowBitmap built yet, nothing is drawn for the image.
            if (blurOn || strokeOn) {
                if (shadowBitmap != null) {
                    canvas.drawBitmap(shadowBitmap, 0f, 0f, bitmapPaint);
                }
            } else {
                canvas.drawBitmap(imageBitmap, 0f, 0f, bitmapPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Used in mask mode. It always draws the raw image and applies no stroke shift, because there
     * the stroke is drawn from the mask.
     */
    private void drawImageWithPaint(Canvas canvas, Paint paint) {
        if (imageBitmap != null) {
            float scaleX = !flipHor ? imageScaleFactor : -imageScaleFactor;
            float scaleY = !flipVert ? imageScaleFactor : -imageScaleFactor;
            float pivotX = imageBitmap.getWidth() / 2f;
            float pivotY = imageBitmap.getHeight() / 2f;
            canvas.save();
            canvas.translate(imagePosX, imagePosY);
            canvas.rotate(imageRotationAngle, pivotX, pivotY);
            canvas.scale(scaleX, scaleY, pivotX, pivotY);
            canvas.drawBitmap(imageBitmap, 0f, 0f, paint);
            canvas.restore();
        }
    }

    /**
     * With a mask, only the mask is blurred; without one, the image's own halo becomes the shadow.
     */
    private void updateForBlur() {
        if (blurRadius > 0) {
            if (maskBitmap == null) {
                buildShadowFromImage();
            } else {
                buildBlurMask();
            }
        }
        invalidateView();
    }

    private void updateForBlurAndStroke() {
        if (blurRadius > 0 && strokeWidth > 0) {
            if (maskBitmap == null) {
                buildTintedShadow();
            } else {
                buildStrokeFromMask();
            }
        }
        invalidateView();
    }

    private void invalidateOnly() {
        invalidateView();
    }

    private void updateForStroke() {
        if (strokeWidth > 0) {
            if (maskBitmap == null) {
                buildPlainShadow();
            } else {
                buildStrokeFromMaskPlain();
            }
        }
        invalidateView();
    }

    /**
     * Scales the image so that the width of the bounds filled by computeBounds matches the scaled
     * region width. Example: a region 500 wide at scale 1.4 gives 700; bounds 350 wide double
     * imageScaleFactor.
     */
    public void fitWidth() {
        RectF rect = new RectF();
        PathTransforms.Companion.computeBounds(rect, imageBitmap, imagePosX,
                imagePosY, imageScaleFactor, imageRotationAngle, null, true);
        float maskWidth = maskRegion.width() * maskScale;
        imageScaleFactor *= maskWidth / rect.width();
        invalidate();
    }

    public void fitHeight() {
        RectF rect = new RectF();
        PathTransforms.Companion.computeBounds(rect, imageBitmap, imagePosX,
                imagePosY, imageScaleFactor, imageRotationAngle, null, true);
        float maskHeight = maskRegion.height() * maskScale;
        imageScaleFactor *= maskHeight / rect.height();
        invalidate();
    }

    public boolean isFlipHor() {
        return flipHor;
    }

    public boolean isFlipVert() {
        return flipVert;
    }

    public void clearMask() {
        maskBitmap = null;
    }

    /**
     * 0 moves left, 1 up, 2 right and 3 down, by one density-scaled pixel; any other value is
     * ignored and causes no redraw.
     */
    public void moveImage(int direction) {
        if (direction >= 0 && direction <= 3) {
            if (direction == 0) {
                imagePosX -= 1 * PicturePlus.getDensity();
            } else if (direction == 1) {
                imagePosY -= 1 * PicturePlus.getDensity();
            } else if (direction == 2) {
                imagePosX += 1 * PicturePlus.getDensity();
            } else {
                imagePosY += 1 * PicturePlus.getDensity();
            }

            invalidate();
        }
    }

    /**
     * Places the image's bottom edge on the bottom of the scaled mask region. The region is
     * treated as centred in the mask bitmap. With the image scaled about its centre, its bottom is
     * at imagePosY + imageH/2 + rectH/2, which the formula solves for imagePosY.
     */
    public void alignImageVertically() {
        RectF rect = new RectF();
        PathTransforms.Companion.computeBounds(rect, imageBitmap, imagePosX,
                imagePosY, imageScaleFactor, imageRotationAngle, null, true);
        float maskHeight = maskRegion.height() * maskScale;
        imagePosY = maskOffsetY + (maskBitmap.getHeight() - maskHeight) / 2.0f + maskHeight
                - imageBitmap.getHeight() + (imageBitmap.getHeight() - rect.height()) / 2.0f;
        invalidate();
    }

    /**
     * Scaling and rotation pivot on the bitmap centre, so matching the unscaled centres also
     * centres what is drawn. Both bitmaps must be set.
     */
    public void centerImage() {
        float maskX = maskOffsetX + maskBitmap.getWidth() / 2.0f;
        float maskY = maskOffsetY + maskBitmap.getHeight() / 2.0f;
        float imageX = imageBitmap.getWidth() / 2.0f;
        float imageY = imageBitmap.getHeight() / 2.0f;
        imagePosX = maskX - imageX;
        imagePosY = maskY - imageY;
        invalidate();
    }

    /**
     * Shifts the image by the gap between the left edge of the centred, scaled region and the left
     * edge of the image's bounds.
     */
    public void alignImageLeft() {
        RectF rect = new RectF();
        PathTransforms.Companion.computeBounds(rect, imageBitmap, imagePosX,
                imagePosY, imageScaleFactor, imageRotationAngle, null, true);
        float maskWidth = maskRegion.width() * maskScale;
        float maskLeft = maskOffsetX + (maskBitmap.getWidth() - maskWidth) / 2.0f;
        imagePosX += maskLeft - rect.left;
        invalidate();
    }


    /**
     * Puts the right edge of the image's bounds on the right edge of the region, using the same
     * centre-based formula as alignImageVertically.
     */
    public void alignImageRight() {
        RectF rect = new RectF();
        PathTransforms.Companion.computeBounds(rect, imageBitmap, imagePosX,
                imagePosY, imageScaleFactor, imageRotationAngle, null, true);
        float maskWidth = maskRegion.width() * maskScale;
        imagePosX = maskOffsetX + (maskBitmap.getWidth() - maskWidth) / 2.0f + maskWidth
                - imageBitmap.getWidth() + (imageBitmap.getWidth() - rect.width()) / 2.0f;
        invalidate();
    }


    /**
     * Shifts the image by the gap between the top of the centred, scaled region and the top of the
     * image's bounds.
     */
    public void alignImageTop() {
        RectF rect = new RectF();
        PathTransforms.Companion.computeBounds(rect, imageBitmap, imagePosX,
                imagePosY, imageScaleFactor, imageRotationAngle, null, true);
        float maskHeight = maskRegion.height() * maskScale;
        float maskTop = maskOffsetY + (maskBitmap.getHeight() - maskHeight) / 2.0f;
        imagePosY += maskTop - rect.top;
        invalidate();
    }


    public void resetMaskRegion() {
        maskRegion.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
    }

    public void setImageBitmapWithSize(Bitmap image, Point size) {
        imageBitmap = image;
        viewSize.set(size.x, size.y);
    }

    /**
     * Example: size 1000x1000 with a 600x400 image gives position 200,300. Rotation and scale are
     * also reset to their starting values.
     */
    public void setImageAndCenter(Bitmap image, Point size) {
        imageBitmap = image;
        viewSize.set(size.x, size.y);
        imagePosX = (size.x - image.getWidth()) / 2.0f;
        imagePosY = (size.y - image.getHeight()) / 2.0f;
        imageRotationAngle = 0;
        imageScaleFactor = 0.75f;
    }

    public void setMaskBitmap(Bitmap bitmap, boolean resetRegion) {
        maskBitmap = bitmap;
        maskOffsetX = (viewSize.x - bitmap.getWidth()) / 2.0f;
        maskOffsetY = (viewSize.y - bitmap.getHeight()) / 2.0f;
        // The longer mask side decides the scale. For example, a 300x600 mask in a 1000 view gives
        // 1000/600*0.7 ≈ 1.167.
        maskScale = (bitmap.getWidth() >= bitmap.getHeight()) ? (float) viewSize.x / bitmap.getWidth() * 0.7f : (float) viewSize.y / bitmap.getHeight() * 0.7f;

        if (resetRegion) {
            maskRegion.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public float getImagePosX() {
        // Example: imagePosX 280 at a mask scale of 1.4 gives 200 mask units; setImagePosX
        // multiplies the value back.
        return maskBitmap != null ? imagePosX / maskScale : imagePosX;
    }

    public float getImagePosY() {
        return maskBitmap != null ? imagePosY / maskScale : imagePosY;
    }

    public int getImageRotationAngle() {
        return imageRotationAngle;
    }

    public float getImageScaleFactor() {
        return imageScaleFactor;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getMaskHeight() {
        return maskBitmap == null ? 0 : maskBitmap.getHeight();
    }

    public RectF getMaskRegion() {
        return maskRegion;
    }

    public int getMaskWidth() {
        return maskBitmap == null ? 0 : maskBitmap.getWidth();
    }

    public float getMaskX() {
        // The left edge of a region-sized box centred in the view, in mask units. Example: view
        // 1000, region 500 and scale 1.4 give (1000-700)/2/1.4 ≈ 107.1.
        return ((float) viewSize.x - maskRegion.width() * maskScale) / 2.0f / maskScale;
    }

    public float getMaskY() {
        return ((float) viewSize.y - maskRegion.height() * maskScale) / 2.0f / maskScale;
    }

    public float getScale() {
        return maskBitmap != null ? maskScale : 1f;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (maskBitmap == null) {
            drawImage(canvas);
        } else {
            boolean blurEffect = blurRadius > 0;
            boolean strokeEffect = strokeWidth > 0;
            // Clears leftovers from earlier frames, because the compositing steps below depend on
            // which pixels are still transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (maskBitmap != null) {
                drawScaled(canvas, () -> drawMaskLayer(blurEffect, strokeEffect, canvas));
            }
            drawImageWithPaint(canvas, maskPaint);
            // Runs after the mask and the image, so only the area neither of them covered gets the
            // background; the stroke is drawn after it so it stays visible.
            canvas.drawPaint(overlayPaint);
            if (strokeEffect) {
                drawScaled(canvas, () -> drawStrokeLayer(canvas));
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square view of the smaller side; for example, 1080x1500 becomes 1080x1080.
        int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(min, min);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale and rotation detectors see every event; dragging is passed on only while no
        // pinch or rotation holds it off.
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);
        if (touchEnabled && !rotationDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !touchEnabled) {
            touchEnabled = true;
        }

        // Returning true keeps the view receiving the rest of each gesture.
        return true;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setFlipHor(boolean bool) {
        this.flipHor = bool;
        invalidate();
    }

    public void setFlipVert(boolean bool) {
        this.flipVert = bool;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.imageBitmap = bitmap;
    }

    public void setImagePosX(float x) {
        if (maskBitmap != null) {
            this.imagePosX = x * maskScale;
        } else if (!Float.isNaN(x) && !Float.isInfinite(x)) {
            this.imagePosX = x;
        }
    }

    public void setImagePosY(float y) {
        if (maskBitmap != null) {
            this.imagePosY = y * maskScale;
        } else if (!Float.isNaN(y) && !Float.isInfinite(y)) {
            this.imagePosY = y;
        }
    }

    public void setImageRotationAngle(int degree) {
        this.imageRotationAngle = degree;
    }

    public void setImageScaleFactor(float scaleFactor) {
        this.imageScaleFactor = scaleFactor;
    }

    public void setMaskColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Replaces every pixel's colour with the mask colour, keeping its alpha
        tintPaint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0
        }));

        maskColor = color;
    }

    public void setMaskRegion(RectF rect) {
        maskRegion.set(rect);
    }

    /**
     * Centres the new height vertically, sets left to 0 and keeps the current width. Example: mask
     * height 400 and height 300 give top 50 and bottom 350.
     */
    public void setMaskRegionHeight(int height) {
        if (maskBitmap != null) {
            float top = (maskBitmap.getHeight() - height) / 2.0f;
            maskRegion.set(0.0f, top, maskRegion.width(), height + top);
        }
    }

    /**
     * Centres the new width horizontally, sets top to 0 and keeps the current height.
     */
    public void setMaskRegionWidth(int width) {
        if (maskBitmap != null) {
            float left = (maskBitmap.getWidth() - width) / 2.0f;
            maskRegion.set(left, 0.0f, width + left, maskRegion.height());
        }
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Picks the builder from the two effect flags. Example: blur 8, stroke 0 and a mask present
     * lead to updateForBlur, which calls buildBlurMask.
     */
    public void applyEffects() {
        boolean hasBlur = blurRadius > 0;
        boolean hasStroke = strokeWidth > 0;
        if (!hasBlur && !hasStroke) {
            invalidateOnly();
        } else if (!hasBlur) {
            updateForStroke();
        } else if (!hasStroke) {
            updateForBlur();
        } else {
            updateForBlurAndStroke();
        }
        invalidateView();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            // Returning true from onDown lets the detector go on to report scrolls.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // The scroll distance is the previous position minus the current one, so subtracting
            // it makes the image follow the finger.
            imagePosX -= distanceX;
            imagePosY -= distanceY;
            invalidate();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float startScale;

        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            startScale = imageScaleFactor;
            touchEnabled = false;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The unclamped product keeps accumulating, so after pinching past a limit the finger
            // must travel back before the scale changes again. Example: 0.75 times 1.2 gives 0.9.
            startScale *= detector.getScaleFactor();
            imageScaleFactor = Math.max(0.1f, Math.min(startScale, 10.0f));
            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
        }
    }

    private class RotationListener implements RotationDetector.RotationListener {
        private int startRotation;

        @Override
        public boolean onRotationBegin(float pivotX, float pivotY) {
            startRotation = imageRotationAngle;
            return true;
        }

        @Override
        public void onRotate(RotationDetector detector) {
            // Java's remainder keeps the sign, so -370 becomes -10. Example: a start of 85 plus a
            // turn of 3.4, rounded to 3, gives 88.
            int rot = (Math.round(detector.getRotationAngle()) + startRotation) % 360;
            if (rot > 0) {
                // Angles within 4 degrees of a right angle snap to it, so 88 becomes 90; a result
                // of exactly 0 falls through to the last else and stays 0.
                if (356 <= rot || rot <= 4) {
                    imageRotationAngle = 0;
                } else if (86 <= rot && rot <= 94) {
                    imageRotationAngle = 90;
                } else if (176 <= rot && rot <= 184) {
                    imageRotationAngle = 180;
                } else if (266 <= rot && rot <= 274) {
                    imageRotationAngle = 270;
                } else {
                    imageRotationAngle = rot;
                }
            } else if (-4 <= rot && rot < 0 || rot <= -356) {
                imageRotationAngle = 0;
            } else if (-86 >= rot && rot >= -94) {
                imageRotationAngle = -90;
            } else if (-176 >= rot && rot >= -184) {
                imageRotationAngle = -180;
            } else if (-266 >= rot && rot >= -274) {
                imageRotationAngle = -270;
            } else {
                imageRotationAngle = rot;
            }
            invalidate();
        }
    }
}
