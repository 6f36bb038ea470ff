package app.overlay;

import app.text.effect.BitmapLoader;

import d4.Intrinsics;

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

import jp.gr.java_conf.k_independent.picture_plus.activity.ItemsActivity;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskBitmapUtils;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.picture_plus.kclass.ImageMaskData;
import jp.gr.java_conf.k_independent.picture_plus.view.MaskImageView;

public final class MaskRendererKt {

    public static final Bitmap renderEffects(Context context, ScaledItemSpec spec, float reductionScale, float yield) {
        try {
            return applyEffects(context, spec, reductionScale, yield);
        } catch (Throwable thrown) {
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

    private static final Bitmap loadScaledBitmap(Context context, ScaledItemSpec spec, float reductionScale, float yield) throws FileNotFoundException, SecurityException, NullPointerException, OutOfMemoryError, IllegalArgumentException, IllegalStateException {
        Uri imageUri = spec.getItem().getMaskData().getUri();
        Point originalDimens = spec.getItem().getOriginalSize();
        float initialScaleX = spec.getInitialScaleX();
        float initialScaleY = spec.getInitialScaleY();
        float[] spefactors = scaleFactors(spec.getItem().getType());
        float dynamicScale = spec.hasScale() ? spec.getScale() : Math.max(initialScaleX, initialScaleY);
        int newWidth = (int) (float) Math.rint(originalDimens.x * spefactors[0] * reductionScale * dynamicScale / yield);
        int newHeight = (int) (float) Math.rint(originalDimens.y * spefactors[1] * reductionScale * dynamicScale / yield);
        ContentResolver resolver = context.getContentResolver();
        Intrinsics.d(resolver, "getContentResolver(...)");
        Point targetSize = new Point(newWidth, newHeight);
        return BitmapLoader.load(resolver, imageUri, 0, targetSize, true);
    }

    private static final Bitmap loadBitmapFromUri(Context context, Uri uri, String itemType, int targetWidth, int targetHeight) throws FileNotFoundException, OutOfMemoryError, SecurityException, NullPointerException, IllegalArgumentException {
        float[] commonFactors = scaleFactors(itemType);
        int computedWidth = (int) (float) Math.rint(targetWidth * commonFactors[0]);
        int computedHeight = (int) (float) Math.rint(targetHeight * commonFactors[1]);
        Point fittedSize = new Point(computedWidth, computedHeight);
        ContentResolver resolver = context.getContentResolver();
        Intrinsics.d(resolver, "getContentResolver(...)");
        return BitmapLoader.load(resolver, uri, 0, fittedSize, true);
    }

    private static final Bitmap applyEffects(Context context, ScaledItemSpec spec, float reductionScale, float yield) throws OutOfMemoryError, FileNotFoundException, SecurityException, NullPointerException, IllegalArgumentException {
        Bitmap scaled = loadScaledBitmap(context, spec, reductionScale, yield);
        if (scaled == null) {
            return null;
        }
        ItemsActivity.ItemImageUtils imageUtils = ItemsActivity.imageUtils;
        imageUtils.applyColorFilter(scaled, spec.getItem().getColorFilter());
        return (spec.getItem().getMaskData().isFlop() || spec.getItem().getMaskData().isFlip()) ? imageUtils.flipBitmap(scaled, spec.getItem().getMaskData().isFlop(), spec.getItem().getMaskData().isFlip()) : scaled;
    }

    private static final Bitmap applyMask(Context context, ScaledItemSpec spec, float reductionScale, float yield) throws OutOfMemoryError, FileNotFoundException, SecurityException, NullPointerException, IllegalArgumentException, IllegalStateException {
        Bitmap sourceBitmap = loadScaledBitmap(context, spec, reductionScale, yield);
        MaskData mpd = spec.getItem().getMaskData();
        Bitmap uploadedBitmap = MaskBitmapUtils.applyFilters(sourceBitmap, mpd.getGpuImageManager());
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

    public static final void configurePaint(Paint paint) {
        Intrinsics.e(paint, "paint");
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    public static final void configureImagePaint(Paint image) {
        Intrinsics.e(image, "image");
        image.setXfermode(new PorterDuffXfermode(MaskImageView.IMAGE_MODE));
        image.setFilterBitmap(true);
        image.setAntiAlias(true);
    }

    public static final void configureMaskPaint(Paint maskPaint) {
        Intrinsics.e(maskPaint, "maskPaint");
        maskPaint.setXfermode(new PorterDuffXfermode(MaskImageView.MASK_MODE));
        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);
    }

    public static final Bitmap applyMaskData(Bitmap image, MaskData data) {
        Intrinsics.e(data, "data");
        Bitmap bitmap = image != null ? image : null;
        return bitmap != null ? TextUtils.equals(data.getMaskType(), "NO_MASK") ? MaskBitmapUtils.transformBitmap(bitmap, data.getSmooth(), data.isFlop(), data.isFlip(), data.getMtc(), data.getMbc()) : MaskBitmapUtils.maskBitmap(bitmap, data.getMaskType(), data.getAnchor(), data.getFilterColor(), data.getSmooth(), data.getTx(), data.getTy(), data.getDx(), data.getDy(), data.getScale(), data.getMode(), data.isFlop(), data.isFlip(), data.getIntensity(), data.getMtc(), data.getMbc()) : null;
    }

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

    private static final Bitmap applyPartEffects(Context context, PartItemSpec part, int targetWidth, int targetHeight) throws IllegalStateException, FileNotFoundException, OutOfMemoryError, NullPointerException, SecurityException {
        Bitmap bitmap = loadBitmapFromUri(context, part.getMaskData().getUri(), part.getType(), targetWidth, targetHeight);
        if (bitmap == null) {
            return null;
        }
        ItemsActivity.ItemImageUtils imageUtils = ItemsActivity.imageUtils;
        imageUtils.applyColorFilter(bitmap, part.getColorFilter());
        return (part.getMaskData().isFlop() || part.getMaskData().isFlip()) ? imageUtils.flipBitmap(bitmap, part.getMaskData().isFlop(), part.getMaskData().isFlip()) : bitmap;
    }

    private static final Bitmap applyPartMask(Context context, PartItemSpec part, int targetWidth, int targetHeight) throws IllegalStateException, FileNotFoundException, OutOfMemoryError, NullPointerException, SecurityException, IllegalArgumentException {
        ImageMaskData masterPart = part.getMaskData();
        Bitmap source = loadBitmapFromUri(context, masterPart.getUri(), part.getType(), targetWidth, targetHeight);
        String maskFile = masterPart.getMaskType();
        RectF anchor = masterPart.getAnchor();
        int filtC = masterPart.getFilterColor();
        float smooth = masterPart.getSmooth();
        float tx = masterPart.getTx();
        float ty = masterPart.getTy();
        float dx = masterPart.getDx();
        float dy = masterPart.getDy();
        float scale = masterPart.getScale();
        int mode = masterPart.getMode();
        boolean flop = masterPart.isFlop();
        boolean flip = masterPart.isFlip();
        int intensity = masterPart.getIntensity();
        int mtc = masterPart.getMtc();
        int mbc = masterPart.getMbc();
        GPUImageManager gpuManager = masterPart.getGpuImageManager();
        gpuManager.initialize(context);
        if (gpuManager.needsSize()) {
            gpuManager.setSize(targetWidth, targetHeight);
        }
        return MaskBitmapUtils.maskFilteredBitmap(MaskBitmapUtils.applyFilters(source, gpuManager), maskFile, anchor, filtC, smooth, tx, ty, dx, dy, scale, mode, flop, flip, intensity, mtc, mbc);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
