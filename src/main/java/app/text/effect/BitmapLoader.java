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

// Loads a picture from a content Uri, scaled to a size and turned by a rotation.
public final class BitmapLoader {
    private BitmapLoader() {
    }

    // fitInside: the picture fits inside maxSize; else it covers maxSize (its shorter side matches). Null if undecodable.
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
        float scaleX = (float) maxSize.x / width;
        float scaleY = (float) maxSize.y / height;
        float scale = fitInside ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (scale * options.inSampleSize * 2 <= 1f) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(resolver, uri, options);
        if (decoded == null) {
            return null;
        }
        float rest = scale * options.inSampleSize;
        Matrix matrix = new Matrix();
        matrix.postScale(rest, rest);
        matrix.postRotate(rotationDeg);
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // the stream was read to the end
            }
        }
    }
}
