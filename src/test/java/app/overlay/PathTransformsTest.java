/*
 * Checks hit testing and bounds of a turned or scaled image through the Kotlin companion of
 * PathTransforms.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathTransformsTest {

    @Test
    public void tapHitsTheTurnedImageOnly() {
        // 100 x 50 image placed at (10, 20), turned 90 degrees about its centre (60, 45)
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        PathTransforms.Companion transforms = PathTransforms.Companion;
        // After turning, the image covers x 35 to 85 and y -5 to 95, so (60, 90) hits, while (100,
        // 45), inside the unturned image, misses.
        assertTrue(transforms.hitTest(60f, 90f, image, 10f, 20f, 1f, 1f, 90, null));
        assertFalse(transforms.hitTest(100f, 45f, image, 10f, 20f, 1f, 1f, 90, null));

        RectF bounds = new RectF();
        transforms.getScaledBounds(bounds, image, 10f, 20f, 1f, 1f, 90, null, true);
        assertEquals(new RectF(35f, -5f, 85f, 95f), bounds);
        // Scale 2 with no turn doubles the 100x50 image about its centre (60, 45) to 200x100: x
        // -40 to 160, y -5 to 95.
        transforms.computeBounds(bounds, image, 10f, 20f, 2f, 0, null, true);
        assertEquals(new RectF(-40f, -5f, 160f, 95f), bounds);
    }
}
