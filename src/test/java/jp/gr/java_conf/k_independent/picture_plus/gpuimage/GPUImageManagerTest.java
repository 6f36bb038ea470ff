/*
 * Robolectric tests of GPUImageManager, run with native graphics so bitmaps hold real pixels. They
 * cover three things: the chosen main filter and its strength surviving a Parcel round trip,
 * applyFilters keeping a picture's size and transparency, and removal of adjustments left at their
 * default. A fresh manager is a passthrough, so applyFilters hands back the very same bitmap.
 */
package jp.gr.java_conf.k_independent.picture_plus.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GPUImageManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chosenFilterAndStrengthSurviveAParcel() {
        GPUImageManager manager = new GPUImageManager();
        manager.setMainFilter(context, GPUImageType.RED);
        manager.setMainFilterValue(80);

        Parcel parcel = Parcel.obtain();
        // After writing, the position is reset to 0 so CREATOR reads from the start. The restored
        // manager then gets initFilters with a context before it is queried.
        manager.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GPUImageManager read = GPUImageManager.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        read.initFilters(context);

        assertEquals(GPUImageType.RED, read.getMainFilterType());
        assertEquals(80, read.getMainFilterValue());
        assertFalse(read.isPassthrough());
    }

    @Test
    public void filteredPictureKeepsItsSizeAndShape() {
        Bitmap src = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);
        // One transparent corner pixel lets the test check that filtering keeps alpha 0 there.
        src.setPixel(0, 0, Color.TRANSPARENT);
        GPUImageManager manager = new GPUImageManager();
        assertSame(src, manager.applyFilters(src));

        manager.setMainFilter(context, GPUImageType.RED);
        Bitmap out = manager.applyFilters(src);

        assertEquals(30, out.getWidth());
        assertEquals(20, out.getHeight());
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
    }

    @Test
    public void adjustmentsLeftAtTheirDefaultAreRemoved() {
        GPUImageManager manager = new GPUImageManager();
        // Adding the same type twice keeps it at its default value, and a manager whose filters
        // sit at their defaults still counts as a passthrough.
        manager.addFilter(GPUImageType.RED);
        manager.addFilter(GPUImageType.RED);
        assertEquals(GPUImageTypeUtils.defaultValue(GPUImageType.RED), manager.getFilterValue(GPUImageType.RED));
        assertTrue(manager.isPassthrough());

        manager.removeInactiveFilters();

        // Once removed, a type reports -1 as its value.
        assertEquals(-1, manager.getFilterValue(GPUImageType.RED));
    }
}
