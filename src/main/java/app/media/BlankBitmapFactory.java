/*
 * Builds the bitmap of a plain-colour canvas from a size and a colour.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.Point;

// The picture of a plain-colour canvas.
public final class BlankBitmapFactory {
    private BlankBitmapFactory() {
    }

    public static Bitmap create(Point size, int color) {
        // Bitmap.createBitmap throws IllegalArgumentException when size.x or size.y is zero or
        // negative.
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
