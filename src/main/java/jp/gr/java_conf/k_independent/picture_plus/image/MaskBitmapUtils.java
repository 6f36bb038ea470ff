/*
 * Builds the finished bitmap for one picture layer from a source bitmap and settings measured in
 * preview units. Each method turns preview measurements into source pixels with the ratio of the
 * source width to previewWidth. applyMaskOrFlip and applyMaskOrBlur choose a path from the mask
 * name. The value "NO_MASK" sends the source through flipping and bordering, with blurring added
 * in applyMaskOrBlur. Any other name goes to applyMask, which tints the loaded mask, draws the
 * transformed source into it and can wrap the result in a border that may also be blurred.
 * addBorder and createBlurShadow are steps those paths share.
 */
package jp.gr.java_conf.k_independent.picture_plus.image;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;
import jp.gr.java_conf.k_independent.picture_plus.view.MaskImageView;

import app.overlay.MaskRendererKt;

public class MaskBitmapUtils {

    /**
     * Every row of the colour matrix is zero, so this paint turns the red, green, blue and alpha
     * of each drawn pixel into 0. Anti-aliasing and bitmap filtering are on so that scaled draws
     * are smoothed.
     */
    public static Paint createAlphaPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f, 0f
        }));

        return paint;
    }

    /**
     * Returns src itself, not a copy, when src is null or radius is not positive. Otherwise the
     * result is a new bitmap the size of the blurred alpha, which is larger than src.
     */
    public static Bitmap createBlurShadow(final Bitmap src, final float radius) {
        if (src == null || radius <= 0f) {
            return src;
        }

        Paint paint = createAlphaPaint();
        Paint blurPaint = new Paint();
        final int[] offset = new int[2];

        blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));

        // extractAlpha writes into offset where the returned alpha bitmap sits relative to src.
        // Because blurring spreads outward, that position lies up and to the left of src.
        Bitmap alpha = src.extractAlpha(blurPaint, offset);
        Bitmap dest = Bitmap.createBitmap(alpha.getWidth(), alpha.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(alpha, 0f, 0f, paint);
        // Drawing at -offset puts src at the same position inside the larger bitmap that it had
        // inside the extracted alpha. The blur mask filter on blurPaint blurs this draw.
        canvas.drawBitmap(src, -offset[0], -offset[1], blurPaint);

        return dest;
    }

    /**
     * Floors each scaled side. For example, with a coefficient of 2.5 and a width of 101, 252.5
     * becomes 252. Returns null when either side floors to 0 or less, so callers must check for
     * null.
     */
    private static Bitmap createSizedBitmap(final float coefficient, final float width, final float height) {
        int w = (int) Math.floor(width * coefficient);
        int h = (int) Math.floor(height * coefficient);

        if (w <= 0 || h <= 0) {
            return null;
        }

        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap applyTransformAndBlur(
            Bitmap src, float previewWidth, boolean flipHorizontally, boolean flipVertically, int blurRadius, int borderSize, int borderColor) {
        if (src == null) {
            return null;
        }

        // Maps preview units to source pixels. For example, a 2000 px source shown 800 units wide
        // gives 2.5, so a blur radius of 4 becomes 10 px.
        final float coefficient = src.getWidth() / previewWidth;

        Bitmap bitmap = applyFlipAndBorder(src, previewWidth, flipHorizontally, flipVertically, borderSize, borderColor);

        // The blur runs after flipping and bordering, so it also softens the border edge.
        if (blurRadius > 0) {
            bitmap = createBlurShadow(bitmap, blurRadius * coefficient);
        }

        return bitmap;
    }

    public static Bitmap applyFlipAndBorder(
            Bitmap src, float previewWidth, boolean flipHorizontally, boolean flipVertically, int borderSize, int borderColor) {
        if (src == null) {
            return null;
        }

        Bitmap bitmap = src;

        // Used only to scale the border width. Flipping works on the source pixels directly.
        final float coefficient = src.getWidth() / previewWidth;
        final boolean addBorder = borderSize > 0;

        // When there is no flip and no border, the method returns src itself rather than a new
        // bitmap.
        if (flipHorizontally || flipVertically) {
            Matrix m = new Matrix();
            m.preScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
            // A scale of -1 on an axis mirrors the bitmap. createBitmap moves the result back to
            // the origin, and its last argument turns on filtering.
            bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        }

        if (addBorder) {
            // Rounds the scaled border to the nearest pixel. For example, 3 × 2.5 = 7.5, plus 0.5
            // gives 8.
            bitmap = addBorder(bitmap, (int) (borderSize * coefficient + 0.5f), borderColor);
        }

        return bitmap;
    }

    /**
     * Returns null when the mask cannot be loaded or when the object rectangle scales to an empty
     * size. src is used without a null check, so callers must screen it.
     */
    public static Bitmap applyMask(
            Bitmap src, String maskFilename, RectF object, int maskColor,
            float previewWidth, float left, float top,
            float borderObjectLeft, float borderObjectTop, float scaleFactor,
            int degree, boolean flipHor, boolean flipVer,
            int blurRadius, int borderSize, int borderColor) {
        Paint paint = new Paint();
        Paint paintForMask = new Paint();
        Paint paintForSrc = new Paint();
        Paint blurPaint = new Paint();

        MaskRendererKt.configurePaint(paint);
        MaskRendererKt.configureMaskPaint(paintForMask);
        MaskRendererKt.configureImagePaint(paintForSrc);

        final Bitmap mask = MaskData.Companion.loadBitmap(maskFilename);
        final boolean withBlur = blurRadius > 0;
        final boolean addBorder = borderSize > 0;
        final float coefficient = src.getWidth() / previewWidth;
        Bitmap overlappedMask = null;

        if (mask != null) {
            float maskWidth = object.width();
            float maskHeight = object.height();
            float strokeMaskWidth = mask.getWidth();
            float strokeMaskHeight = mask.getHeight();

            // dest is sized from the object rectangle in source pixels. It receives the tinted
            // mask first and then the source drawn over it.
            Bitmap dest = createSizedBitmap(coefficient, maskWidth, maskHeight);

            if (dest != null) {
                // The 0–255 channel values go in the matrix's constant column, so every mask pixel
                // gets maskColor's RGB. The 1 in the alpha row keeps the mask's own alpha.
                int r = Color.red(maskColor);
                int g = Color.green(maskColor);
                int b = Color.blue(maskColor);

                // 塗りの側の Paint colorFilter 設定
                paintForMask.setColorFilter(new ColorMatrixColorFilter(new float[]{
                                0f, 0f, 0f, 0f, r,
                                0f, 0f, 0f, 0f, g,
                                0f, 0f, 0f, 0f, b,
                                0f, 0f, 0f, 1f, 0f
                        })
                );

                // 塗りの側の Canvas 描画
                Canvas canvasForMask = new Canvas(dest);
                canvasForMask.save();
                // Centres the mask's native size in dest, then scales it about its own centre by
                // the same coefficient as the source.
                canvasForMask.translate((canvasForMask.getWidth() - strokeMaskWidth) / 2.0f, (canvasForMask.getHeight() - strokeMaskHeight) / 2.0f);
                canvasForMask.scale(coefficient, coefficient, strokeMaskWidth / 2.0f, strokeMaskHeight / 2.0f);

                Bitmap borderMask = null;

                // The mask is blurred here only when there is no border. With a border, the blur
                // is applied to the bordered shape further down instead.
                if (!addBorder && withBlur) {
                    blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    canvasForMask.drawBitmap(mask.extractAlpha(blurPaint, null), null, object, paintForMask);
                } else {
                    canvasForMask.drawBitmap(mask, null, object, paintForMask);
                    // Snapshot of the tinted mask taken before the source is drawn. The border
                    // code below needs the bare mask shape, so this copy must be made at this
                    // point.
                    borderMask = dest.copy(Bitmap.Config.ARGB_8888, true);
                }
                canvasForMask.restore();

                float width = src.getWidth();
                float height = src.getHeight();

                // 抑える側の Canvas 描画
                canvasForMask.save();
                // The first translate cancels the preview offset of the layer, and the second adds
                // the offset of the border object, both scaled to source pixels.
                canvasForMask.translate(-(left * coefficient), -(top * coefficient));
                canvasForMask.translate((borderObjectLeft * coefficient), (borderObjectTop * coefficient));

                // Rotation and scaling pivot on the source centre. A negative scale on an axis
                // mirrors that axis.
                canvasForMask.rotate(degree, width / 2.0f, height / 2.0f);
                canvasForMask.scale(flipHor ? -scaleFactor : scaleFactor, flipVer ? -scaleFactor : scaleFactor, width / 2.0f, height / 2.0f);

                canvasForMask.drawBitmap(src, 0f, 0f, paintForSrc);
                canvasForMask.restore();

                // borderMask is set only in the non-blur branch above, so this path runs only when
                // a border was requested.
                if (addBorder && borderMask != null) {
                    Bitmap borderedMask = addBorder(borderMask, (int) (borderSize * coefficient + 0.5f), borderColor);
                    if (!withBlur) {
                        // 枠線作成(ボカシなし)
                        Canvas canvas = new Canvas(borderedMask);
                        Paint paint2 = MaskImageView.createMaskPaint();
                        // addBorder grows each side by twice the border, so subtracting the sizes
                        // and halving centres the bitmap. For example, 200 × 100 with an 8 px
                        // border gives 216 × 116, drawn at (8, 8).
                        canvas.drawBitmap(borderMask, (borderedMask.getWidth() - borderMask.getWidth()) / 2.0f, (borderedMask.getHeight() - borderMask.getHeight()) / 2.0f, paint2);
                        canvas.drawBitmap(dest, (borderedMask.getWidth() - dest.getWidth()) / 2.0f, (borderedMask.getHeight() - dest.getHeight()) / 2.0f, paint);
                    } else {
                        // ボカシが指定されている場合
                        // 枠線部分をボカシ化して枠線色で塗りつぶす
                        // 最後にマスクと画像を描画する
                        blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius * coefficient, BlurMaskFilter.Blur.NORMAL));
                        // extractAlpha yields an alpha-only bitmap, so it is copied to a mutable
                        // ARGB_8888 bitmap that a Canvas can colour. The blur radius is scaled to
                        // source pixels here.
                        borderedMask = borderedMask.extractAlpha(blurPaint, null).copy(Bitmap.Config.ARGB_8888, true);
                        borderedMask.setPremultiplied(true);
                        Canvas canvas = new Canvas(borderedMask);
                        Paint paint2 = MaskImageView.createMaskPaint();
                        // SRC_IN fills with borderColor only where the blurred alpha exists, which
                        // keeps its soft edge.
                        canvas.drawColor(borderColor, PorterDuff.Mode.SRC_IN);
                        canvas.drawBitmap(borderMask, (borderedMask.getWidth() - borderMask.getWidth()) / 2.0f, (borderedMask.getHeight() - borderMask.getHeight()) / 2.0f, paint2);
                        canvas.drawBitmap(dest, (borderedMask.getWidth() - dest.getWidth()) / 2.0f, (borderedMask.getHeight() - dest.getHeight()) / 2.0f, paint);
                    }
                    // The bordered result becomes the returned bitmap in place of the unbordered
                    // dest.
                    dest = borderedMask;
                }

                overlappedMask = dest;
            }
        }

        return overlappedMask;
    }

    /**
     * Unlike applyMaskOrBlur, blurRadius is ignored on the no-mask path.
     */
    public static Bitmap applyMaskOrFlip(
            Bitmap src, String maskFilename, RectF object, int maskColor,
            float previewWidth, float left, float top,
            float borderObjectLeft, float borderObjectTop, float scaleFactor,
            int degree, boolean flipHorizontally, boolean flipVertically,
            int blurRadius, int borderSize, int borderColor) {
        if (src == null) {
            return null;
        }

        Bitmap bitmap;

        // マスク無しの場合でも反転するので
        if (TextUtils.equals(maskFilename, "NO_MASK")) {
            // TextUtils.equals handles null safely, so a null name does not match "NO_MASK" and
            // goes to applyMask.
            bitmap = applyFlipAndBorder(src, previewWidth, flipHorizontally, flipVertically, borderSize, borderColor);
        } else {
            bitmap = applyMask(src, maskFilename, object, maskColor,
                    previewWidth, left, top,
                    borderObjectLeft, borderObjectTop, scaleFactor,
                    degree, flipHorizontally, flipVertically,
                    blurRadius, borderSize, borderColor);
        }

        return bitmap;
    }

    /**
     * Same choice as applyMaskOrFlip, except that the no-mask path also blurs.
     */
    public static Bitmap applyMaskOrBlur(
            Bitmap src, String maskFilename, RectF object, int maskColor,
            float previewWidth, float left, float top,
            float borderObjectLeft, float borderObjectTop, float scaleFactor,
            int degree, boolean flipHorizontally, boolean flipVertically,
            int blurRadius, int borderSize, int borderColor) {
        if (src == null) {
            return null;
        }

        Bitmap bitmap;

        // マスク無しの場合 ボカシを適用
        if (TextUtils.equals(maskFilename, "NO_MASK")) {
            bitmap = applyTransformAndBlur(src, previewWidth, flipHorizontally, flipVertically, blurRadius, borderSize, borderColor);
        } else {
            bitmap = applyMask(src, maskFilename, object, maskColor,
                    previewWidth, left, top,
                    borderObjectLeft, borderObjectTop, scaleFactor,
                    degree, flipHorizontally, flipVertically,
                    blurRadius, borderSize, borderColor);
        }

        return bitmap;
    }

    /**
     * Only the null check happens here; the filtering itself is done by the manager.
     */
    public static Bitmap applyGpuFilter(Bitmap src, GPUImageManager gpuImageManager) {
        if (src == null) {
            return null;
        }

        return gpuImageManager.applyFilters(src);
    }

    /**
     * The result is larger than srcBitmap by borderSize on every side. For example, 100 × 50 with
     * a border of 5 gives 110 × 60.
     */
    public static Bitmap addBorder(Bitmap srcBitmap, int borderSize, int borderColor) {
        int width = srcBitmap.getWidth() + borderSize * 2;
        int height = srcBitmap.getHeight() + borderSize * 2;
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);
        // Stretches the source to fill the whole enlarged bitmap, so its silhouette reaches the
        // outer edge.
        canvas.drawBitmap(srcBitmap, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()), null);
        // SRC_ATOP paints borderColor only where the stretched copy has alpha, turning it into a
        // solid-colour silhouette.
        canvas.drawColor(borderColor, PorterDuff.Mode.SRC_ATOP);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Draws the unstretched source centred on that silhouette. SRC_ATOP limits it to pixels
        // the silhouette already covers.
        canvas.drawBitmap(srcBitmap, borderSize, borderSize, paint);

        return dest;
    }

    // Replaces the colour of every pixel with colorInt, keeping its alpha; a fully transparent colour leaves it as is
    // (the same tint as ItemsActivity.ItemImageUtils.applyColorFilter, which the overlay renderer cannot reach).
    public static void applyColorFilter(Bitmap bitmap, int colorInt) {
        // Only the alpha of colorInt is checked. The matrix takes just its RGB, and the alpha row
        // keeps each pixel's own alpha.
        if (Color.alpha(colorInt) == 0) {
            return;
        }

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                0f, 0f, 0f, 0f, Color.red(colorInt),
                0f, 0f, 0f, 0f, Color.green(colorInt),
                0f, 0f, 0f, 0f, Color.blue(colorInt),
                0f, 0f, 0f, 1f, 0f
        }));

        // A Canvas can only wrap a mutable bitmap, so the caller must pass a mutable one. The
        // bitmap is drawn onto itself.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
    }
}
