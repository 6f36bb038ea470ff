/*
 * Geometry for a transformed bitmap item. It builds a rectangle the size of the bitmap and maps it
 * through translation, rotation and scale about the bitmap's center, plus an optional item matrix.
 * From the resulting path it yields the outline, its bounding box, or a point hit test. All work
 * uses the shared ScratchBuffers objects, so simultaneous calls from several threads would
 * overwrite each other's data, and a scratch path or rect holds a result only until the next call.
 * The Companion holds the methods as a Kotlin companion object.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.math.MathKt;

public final class PathTransforms {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each pre-operation applies before those already in the matrix, so points get the item
         * matrix first, then scale about the center, then rotation about the center, then
         * translation. Example: 100x50 px, sx = sy = 2, rot 0, bx = 10, by = 20 maps to
         * (-40,-5)-(160,95).
         */
        private final void buildTransformedPath(Path resultPath, int bw, int bh, 
              float bx, float by, float sx, float sy, int rot, Matrix m, boolean hasTranslation) {
            Path path = ScratchBuffers.getTempPath();
            path.reset();
            float halfWidth = bw / 2.0f;
            float halfHeight = bh / 2.0f;
            // Adding 0.0f converts the int size to float.
            float right = bw + 0.0f;
            float bottom = bh + 0.0f;

            ScratchBuffers.getTempPath().moveTo(0.0f, 0.0f);
            ScratchBuffers.getTempPath().lineTo(right, 0.0f);
            ScratchBuffers.getTempPath().lineTo(right, bottom);
            ScratchBuffers.getTempPath().lineTo(0.0f, bottom);
            ScratchBuffers.getTempPath().close();

            ScratchBuffers.getTempMatrix().reset();
            // Without translation, the rectangle stays anchored at the origin apart from the
            // center-based rotation and scale.
            if (hasTranslation) {
                ScratchBuffers.getTempMatrix().preTranslate(bx, by);
            }
            ScratchBuffers.getTempMatrix().preRotate(rot, halfWidth, halfHeight);
            ScratchBuffers.getTempMatrix().preScale(sx, sy, halfWidth, halfHeight);

            // An identity matrix would not change the result, so concatenating it is skipped.
            if (m != null && !m.isIdentity()) {
                ScratchBuffers.getTempMatrix().preConcat(m);
            }
            ScratchBuffers.getTempPath().transform(ScratchBuffers.getTempMatrix());
            // Copies the scratch result into the caller's path.
            resultPath.set(ScratchBuffers.getTempPath());
        }

        /**
         * A null image leaves resultPath unchanged.
         */
        public final void buildOutline(Path resultPath, Bitmap image, float x, float y,
                                      float scaleX, float scaleY, int angle, Matrix itemPose, boolean hasTranslation) {
            Intrinsics.checkNotNullParameter(resultPath, "resultPath");
            if (image != null) {
                buildTransformedPath(resultPath, image.getWidth(), image.getHeight(), x, y,
                        scaleX, scaleY, angle, itemPose, hasTranslation);
            }
        }

        /**
         * For a non-null image, r is cleared and set to the transformed path's bounding box. For a
         * null image, r is left as it was.
         */
        public final void getScaledBounds(RectF r, Bitmap image, float x, float y,
                                        float scaleX, float scaleY, int angle, Matrix itemPose, boolean hasTranslation) {
            Intrinsics.checkNotNullParameter(r, "resultRegion");
            if (image != null) {
                r.setEmpty();
                buildTransformedPath(ScratchBuffers.getTempPath(), image.getWidth(), image.getHeight(),
                              x, y, scaleX, scaleY, angle, itemPose, hasTranslation);
                ScratchBuffers.getTempPath().computeBounds(r, false);
            }
        }

        /**
         * Uses one scale for both axes. Unlike getScaledBounds, r is cleared first, so a null
         * image leaves r empty.
         */
        public final void computeBounds(RectF r, Bitmap image, float bx, float by, 
                  float scale, int rotation, Matrix itemPose, boolean hasTranslation) {
            Intrinsics.checkNotNullParameter(r, "resultRegion");
            r.setEmpty();
            Path path = ScratchBuffers.getTempPath();
            if (image != null) {
                buildTransformedPath(path, image.getWidth(), image.getHeight(),
                              bx, by, scale, scale, rotation, itemPose, hasTranslation);
                ScratchBuffers.getTempPath().computeBounds(r, false);
            }
        }

        /**
         * Always applies translation. The bounds are truncated to ints to form the clip for
         * Region.setPath, and the touch point is rounded: (12.4, 30.6) is tested as (12, 31). A
         * null bitmap never hits.
         */
        public final boolean hitTest(float ux, float uy, Bitmap bitmap, float bx, float by,
                                     float scaleX, float scaleY, int angle, Matrix itemPose) {
            if (bitmap != null) {
                buildTransformedPath(ScratchBuffers.getTempPath(), bitmap.getWidth(), bitmap.getHeight(),
                              bx, by, scaleX, scaleY, angle, itemPose, true);
                ScratchBuffers.getTempPath().computeBounds(ScratchBuffers.getTempRect(), false);
                ScratchBuffers.getHitRegion().set((int) ScratchBuffers.getTempRect().left, (int) ScratchBuffers.getTempRect().top,
                         (int) ScratchBuffers.getTempRect().right, (int) ScratchBuffers.getTempRect().bottom);
                ScratchBuffers.getClipRegion().setPath(ScratchBuffers.getTempPath(), ScratchBuffers.getHitRegion());
                return ScratchBuffers.getClipRegion().contains(MathKt.roundToInt(ux), MathKt.roundToInt(uy));
            }
            return false;
        }

        /**
         * Example: container 100 and content 160 give 30; content 60 gives -20; any non-positive
         * size gives 0.
         */
        public final float halfDifferenceChecked(int containerW, int contentW) {
            if (contentW <= 0 || containerW <= 0) return 0.0f;
            return (float) (contentW - containerW) / 2.0f;
        }

        /**
         * Same computation as halfDifferenceChecked, with parent and child in place of container
         * and content.
         */
        public final float halfDifference(int parentDimension, int childDimension) {
            if (childDimension <= 0 || parentDimension <= 0) return 0.0f;
            return (float) (childDimension - parentDimension) / 2.0f;
        }
    }
}
