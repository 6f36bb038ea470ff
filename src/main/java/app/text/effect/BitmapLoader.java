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

// Decodes a picture from a content Uri, turned by a given angle and scaled to fit in (or to fill) a size.
public final class BitmapLoader {
    private BitmapLoader() {
    }

    // Null when the Uri holds no picture.
    public static Bitmap load(ContentResolver resolver, Uri uri, int rotationDeg, Point maxSize, boolean fitInside)
            throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(resolver, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        boolean quarterTurn = rotationDeg % 180 != 0;
        int width = quarterTurn ? options.outHeight : options.outWidth;
        int height = quarterTurn ? options.outWidth : options.outHeight;
        float scale = computeFitScale(width, height, maxSize.x, maxSize.y, fitInside);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (scale * options.inSampleSize * 2 <= 1.0f) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(resolver, uri, options);
        if (decoded == null) {
            return null;
        }
        int decodedWidth = quarterTurn ? decoded.getHeight() : decoded.getWidth();
        int decodedHeight = quarterTurn ? decoded.getWidth() : decoded.getHeight();
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDeg);
        matrix.postScale(targetWidth / (float) decodedWidth, targetHeight / (float) decodedHeight);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }

    // Scale that makes width x height fit inside maxWidth x maxHeight, or, when fitInside is false, cover it.
    public static float computeFitScale(int width, int height, int maxWidth, int maxHeight, boolean fitInside) {
        float scaleX = maxWidth / (float) width;
        float scaleY = maxHeight / (float) height;
        return fitInside ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // the picture is already read
            }
        }
    }
}
