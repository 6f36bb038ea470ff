/*
 * Turns an item's image into a finished bitmap in two variants: effects, meaning a color filter
 * plus an optional flip, and masked, meaning a GPU filter followed by a mask or a flip with
 * border. The ScaledItemSpec entry points size the load from the item's original size, its type
 * factors, a reduction scale, the item's scale and a yield divisor. The part entry points size it
 * from a given target width and height instead. Checked exceptions from the private helpers reach
 * callers unchanged through sneakyThrow. Paint helpers set up filtering, anti-aliasing and
 * transfer modes for drawing masked images.
 */
package app.overlay;

import app.text.effect.BitmapLoader;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import java.io.FileNotFoundException;

import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskBitmapUtils;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.picture_plus.kclass.ImageMaskData;
import jp.gr.java_conf.k_independent.picture_plus.view.MaskImageView;

public final class MaskRendererKt {

    /**
     * Returns null when the image cannot be decoded; load failures propagate to the caller as
     * thrown.
     */
    public static final Bitmap renderEffects(Context context, ScaledItemSpec spec, float reductionScale, float yield) {
        try {
            return applyEffects(context, spec, reductionScale, yield);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the outer throw only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    public static final Bitmap renderMasked(Context context, ScaledItemSpec spec, float reductionScale, float yield) {
        try {
            return applyMask(context, spec, reductionScale, yield);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Example: an ADDITIONAL item of 800x600 px with factors {0.5, 1.0}, reduction 1, scale 2 and
     * yield 1 loads at rint(800*0.5*1*2/1) = 800 by rint(600*1.0*1*2/1) = 1200. Types that get
     * zero factors produce a 0x0 target.
     */
    private static final Bitmap loadScaledBitmap(Context context, ScaledItemSpec spec, float reductionScale, float yield) throws FileNotFoundException, SecurityException, NullPointerException, OutOfMemoryError, IllegalArgumentException, IllegalStateException {
        Uri imageUri = spec.getItem().getMaskData().getUri();
        Point originalDimens = spec.getItem().getOriginalSize();
        float initialScaleX = spec.getInitialScaleX();
        float initialScaleY = spec.getInitialScaleY();
        float[] spefactors = scaleFactors(spec.getItem().getType());
        // Without an explicit scale, the larger of the two initial scales is used, so the bitmap
        // is not undersized on either axis.
        float dynamicScale = spec.hasScale() ? spec.getScale() : Math.max(initialScaleX, initialScaleY);
        int newWidth = (int) (float) Math.rint(originalDimens.x * spefactors[0] * reductionScale * dynamicScale / yield);
        int newHeight = (int) (float) Math.rint(originalDimens.y * spefactors[1] * reductionScale * dynamicScale / yield);
        ContentResolver resolver = context.getContentResolver();
        // Throws right away if the resolver is null, before any load is attempted.
        Intrinsics.checkNotNullExpressionValue(resolver, "getContentResolver(...)");
        Point targetSize = new Point(newWidth, newHeight);
        return BitmapLoader.load(resolver, imageUri, 0, targetSize, true);
    }

    /**
     * Example: a SHAPE with a 400x300 target loads at 200x300, since only the width is halved.
     */
    private static final Bitmap loadBitmapFromUri(Context context, Uri uri, String itemType, int targetWidth, int targetHeight) throws FileNotFoundException, OutOfMemoryError, SecurityException, NullPointerException, IllegalArgumentException {
        float[] commonFactors = scaleFactors(itemType);
        int computedWidth = (int) (float) Math.rint(targetWidth * commonFactors[0]);
        int computedHeight = (int) (float) Math.rint(targetHeight * commonFactors[1]);
        Point fittedSize = new Point(computedWidth, computedHeight);
        ContentResolver resolver = context.getContentResolver();
        Intrinsics.checkNotNullExpressionValue(resolver, "getContentResolver(...)");
        return BitmapLoader.load(resolver, uri, 0, fittedSize, true);
    }

    /**
     * The color filter is applied to the loaded bitmap, and that same bitmap is passed on to the
     * flip step.
     */
    private static final Bitmap applyEffects(Context context, ScaledItemSpec spec, float reductionScale, float yield) throws OutOfMemoryError, FileNotFoundException, SecurityException, NullPointerException, IllegalArgumentException {
        Bitmap scaled = loadScaledBitmap(context, spec, reductionScale, yield);
        if (scaled == null) {
            return null;
        }
        MaskBitmapUtils.applyColorFilter(scaled, spec.getItem().getColorFilter());
        // The flip runs only when a flip is set, using the bitmap's own width as the image length
        // and zero stroke width and color, so no border is drawn.
        return (spec.getItem().getMaskData().isFlipHor() || spec.getItem().getMaskData().isFlipVert()) ? MaskBitmapUtils.applyFlipAndBorder(scaled, scaled.getWidth(), spec.getItem().getMaskData().isFlipHor(), spec.getItem().getMaskData().isFlipVert(), 0, 0) : scaled;
    }

    /**
     * The loaded bitmap goes to the GPU filter as is, and the filtered result goes to
     * applyMaskData, which returns null for a null bitmap.
     */
    private static final Bitmap applyMask(Context context, ScaledItemSpec spec, float reductionScale, float yield) throws OutOfMemoryError, FileNotFoundException, SecurityException, NullPointerException, IllegalArgumentException, IllegalStateException {
        Bitmap sourceBitmap = loadScaledBitmap(context, spec, reductionScale, yield);
        MaskData mpd = spec.getItem().getMaskData();
        Bitmap uploadedBitmap = MaskBitmapUtils.applyGpuFilter(sourceBitmap, mpd.getGpuImageManager());
        return applyMaskData(uploadedBitmap, mpd);
    }

    // Additional items, shapes and speech balloons are loaded at half width; other types get zero factors.
    private static final float[] scaleFactors(String type) {
        if (TextUtils.equals(type, "ADDITIONAL")) {
            return new float[]{0.5f, 1.0f};
        }
        if (TextUtils.equals(type, "SHAPE") || TextUtils.equals(type, "SPEECH_BALLOONS")) {
            return new float[]{0.5f, 1.0f};
        }
        return new float[2];
    }

    /**
     * Enables bitmap filtering and anti-aliasing so scaled bitmaps draw smoothly; a null paint
     * throws.
     */
    public static final void configurePaint(Paint paint) {
        Intrinsics.checkNotNullParameter(paint, "paint");
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    /**
     * Paint for the image layer, using the transfer mode that MaskImageView supplies as
     * MODE_SRC_IN.
     */
    public static final void configureImagePaint(Paint image) {
        Intrinsics.checkNotNullParameter(image, "image");
        image.setXfermode(new PorterDuffXfermode(MaskImageView.MODE_SRC_IN));
        image.setFilterBitmap(true);
        image.setAntiAlias(true);
    }

    /**
     * Paint for the mask layer, using MaskImageView's MODE_SRC transfer mode.
     */
    public static final void configureMaskPaint(Paint maskPaint) {
        Intrinsics.checkNotNullParameter(maskPaint, "maskPaint");
        maskPaint.setXfermode(new PorterDuffXfermode(MaskImageView.MODE_SRC));
        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);
    }

    /**
     * A null image yields null. A mask file name of "NO_MASK" applies only flip and border, using
     * the item's stroke width and color. Any other name applies the full mask, with its region,
     * color, offsets, scale, rotation, flips, blur and stroke.
     */
    public static final Bitmap applyMaskData(Bitmap image, MaskData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Bitmap bitmap = image != null ? image : null;
        return bitmap != null ? TextUtils.equals(data.getMaskFileName(), "NO_MASK") ? MaskBitmapUtils.applyFlipAndBorder(bitmap, data.getImageLength(), data.isFlipHor(), data.isFlipVert(), data.getStrokeWidth(), data.getStrokeColor()) : MaskBitmapUtils.applyMask(bitmap, data.getMaskFileName(), data.getMaskRegion(), data.getMaskColor(), data.getImageLength(), data.getMaskImageX(), data.getMaskImageY(), data.getImageX(), data.getImageY(), data.getImageScale(), data.getImageRotationAngle(), data.isFlipHor(), data.isFlipVert(), data.getBlurRadius(), data.getStrokeWidth(), data.getStrokeColor()) : null;
    }

    /**
     * Same as renderEffects, but sized from explicit target dimensions times the type factors.
     */
    public static final Bitmap renderEffectsPart(Context context, PartItemSpec part, int targetWidth, int targetHeight) {
        try {
            return applyPartEffects(context, part, targetWidth, targetHeight);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final Bitmap renderMaskedPart(Context context, PartItemSpec part, int targetWidth, int targetHeight) {
        try {
            return applyPartMask(context, part, targetWidth, targetHeight);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Mirrors applyEffects: returns null if nothing loads, otherwise applies the color filter and
     * then flips only when a flip is set.
     */
    private static final Bitmap applyPartEffects(Context context, PartItemSpec part, int targetWidth, int targetHeight) throws IllegalStateException, FileNotFoundException, OutOfMemoryError, NullPointerException, SecurityException {
        Bitmap bitmap = loadBitmapFromUri(context, part.getMaskData().getUri(), part.getType(), targetWidth, targetHeight);
        if (bitmap == null) {
            return null;
        }
        MaskBitmapUtils.applyColorFilter(bitmap, part.getColorFilter());
        return (part.getMaskData().isFlipHor() || part.getMaskData().isFlipVert()) ? MaskBitmapUtils.applyFlipAndBorder(bitmap, bitmap.getWidth(), part.getMaskData().isFlipHor(), part.getMaskData().isFlipVert(), 0, 0) : bitmap;
    }

    /**
     * The GPU manager's filters are initialized with the context before use. An output size is set
     * only if the manager has none yet, so a size set earlier is kept. The filtered bitmap then
     * goes through applyMaskOrFlip with every mask parameter read above.
     */
    private static final Bitmap applyPartMask(Context context, PartItemSpec part, int targetWidth, int targetHeight) throws IllegalStateException, FileNotFoundException, OutOfMemoryError, NullPointerException, SecurityException, IllegalArgumentException {
        ImageMaskData masterPart = part.getMaskData();
        Bitmap source = loadBitmapFromUri(context, masterPart.getUri(), part.getType(), targetWidth, targetHeight);
        String maskFile = masterPart.getMaskFileName();
        RectF anchor = masterPart.getMaskRegion();
        int filtC = masterPart.getMaskColor();
        float smooth = masterPart.getImageLength();
        float tx = masterPart.getMaskImageX();
        float ty = masterPart.getMaskImageY();
        float dx = masterPart.getImageX();
        float dy = masterPart.getImageY();
        float scale = masterPart.getImageScale();
        int mode = masterPart.getImageRotationAngle();
        boolean flop = masterPart.isFlipHor();
        boolean flip = masterPart.isFlipVert();
        int intensity = masterPart.getBlurRadius();
        int mtc = masterPart.getStrokeWidth();
        int mbc = masterPart.getStrokeColor();
        GPUImageManager gpuManager = masterPart.getGpuImageManager();
        gpuManager.initFilters(context);
        if (gpuManager.hasNoOutputSize()) {
            gpuManager.setOutputSize(targetWidth, targetHeight);
        }
        return MaskBitmapUtils.applyMaskOrFlip(MaskBitmapUtils.applyGpuFilter(source, gpuManager), maskFile, anchor, filtC, smooth, tx, ty, dx, dy, scale, mode, flop, flip, intensity, mtc, mbc);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged with
        // no ClassCastException.
        throw (T) thrown;
    }
}
