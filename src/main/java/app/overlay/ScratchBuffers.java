/*
 * Holds one shared rect, path, matrix and two regions, reused by PathTransforms to avoid
 * allocating on each call. Their contents are overwritten by whichever caller uses them next, and
 * access is not synchronized.
 */
package app.overlay;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

public final class ScratchBuffers {

    private static final RectF tempRect = new RectF();
    private static final Path tempPath = new Path();
    private static final Matrix tempMatrix = new Matrix();
    private static final Region clipRegion = new Region();
    private static final Region hitRegion = new Region();

    public static final Region getHitRegion() {
        return hitRegion;
    }

    public static final Matrix getTempMatrix() {
        return tempMatrix;
    }

    public static final Path getTempPath() {
        return tempPath;
    }

    public static final RectF getTempRect() {
        return tempRect;
    }

    public static final Region getClipRegion() {
        return clipRegion;
    }
}
