package app.text.effect;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture from a content or file Uri, turned by a given angle and scaled to a given size.
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    /**
     * Loads the picture at uri, rotated by rotationDeg and scaled so that it fits inside maxSize (fitInside) or
     * covers it. Returns a mutable ARGB_8888 bitmap, or null when the data is not a picture.
     */
    public static Bitmap load(ContentResolver resolver, Uri uri, int rotationDeg, Point maxSize, boolean fitInside) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(resolver, uri, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        boolean turned = rotationDeg % 180 != 0;
        int width = turned ? bounds.outHeight : bounds.outWidth;
        int height = turned ? bounds.outWidth : bounds.outHeight;
        float scale = scaleFor(width, height, maxSize, fitInside);

        // Decode at the largest power-of-two reduction that still leaves at least the wanted size
        int sampleSize = 1;
        while (scale * sampleSize * 2 <= 1.0f) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        Bitmap decoded = decode(resolver, uri, options);
        if (decoded == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDeg);
        float rest = scaleFor(turned ? decoded.getHeight() : decoded.getWidth(),
                turned ? decoded.getWidth() : decoded.getHeight(), maxSize, fitInside);
        matrix.postScale(rest, rest);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (!result.isMutable() || result.getConfig() != Bitmap.Config.ARGB_8888) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        return result;
    }

    /**
     * The scale that fits a w x h picture into maxW x maxH; above 1 only when enlarging is allowed.
     */
    public static float computeFitScale(float w, float h, float maxW, float maxH, boolean enlarge) {
        float scale = Math.min(maxW / w, maxH / h);
        return enlarge ? scale : Math.min(scale, 1f);
    }

    // Fit inside maxSize, or cover it.
    private static float scaleFor(int w, int h, Point maxSize, boolean fitInside) {
        return fitInside ? computeFitScale(w, h, maxSize.x, maxSize.y, true)
                : Math.max((float) maxSize.x / w, (float) maxSize.y / h);
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // the picture has been read
            }
        }
    }
}
