/*
 * Robolectric tests, run with native graphics, that check how MaskData's applyMask shapes a
 * picture. The test writes a PNG mask into AppStorage's storage directory under a name, points a
 * fresh MaskData at it with setMaskFileName, sets the region, image length and scale, then reads
 * single pixels of the result. Other cases check that a copy made with the copy constructor resets
 * its own filter without touching the source's, that NO_MASK_FILE only flips the picture, and that
 * a mask name with no file behind it gives null.
 */
package jp.gr.java_conf.k_independent.picture_plus.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.storage.AppStorage;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskDataTest {

    // A 100x100 mask whose left half is opaque and right half transparent.
    private static void writeHalfMask(String name) throws IOException {
        // A new ARGB_8888 bitmap starts fully transparent, and only x 0 to 50 is painted opaque,
        // so column 20 falls inside the mask and column 80 outside it.
        Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        new Canvas(mask).drawRect(0, 0, 50, 100, paint);
        // The file goes into AppStorage.getStorageDir() under the name the test later passes to
        // setMaskFileName, and PNG keeps the alpha that the mask depends on.
        try (FileOutputStream out = new FileOutputStream(new File(AppStorage.getStorageDir(), name))) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap redPicture() {
        Bitmap src = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The whole picture is solid red, so any pixel the mask keeps must equal Color.RED
        // exactly.
        src.eraseColor(Color.RED);
        return src;
    }

    @Test
    public void maskKeepsThePictureWhereTheMaskCoversIt() throws IOException {
        writeHalfMask("mask_001.png");
        MaskData maskData = new MaskData();
        maskData.setMaskFileName("mask_001.png");
        maskData.setMaskRegion(new RectF(0, 0, 100, 100));
        maskData.setImageLength(100);
        maskData.setImageScale(1f);

        // With a 100 by 100 region, length 100 and scale 1, mask and picture line up pixel for
        // pixel, so (20,50) stays red and (80,50) comes out with alpha 0.
        Bitmap result = maskData.applyMask(redPicture());

        assertEquals(100, result.getWidth());
        assertEquals(Color.RED, result.getPixel(20, 50));
        assertEquals(0, Color.alpha(result.getPixel(80, 50)));
    }

    @Test
    public void resettingACopyLeavesTheFilterOfTheMaskItWasCopiedFrom() {
        MaskData source = new MaskData();
        // The filter is set on the source before the copy, so the copy starts as SEPIA, and
        // resetting it to ORIGINAL must leave the source's manager at SEPIA.
        source.getGpuImageManager().setMainFilter(RuntimeEnvironment.getApplication(), GPUImageType.SEPIA);
        MaskData copy = new MaskData(source);
        assertEquals(GPUImageType.SEPIA, copy.getGpuImageManager().getMainFilterType());

        copy.reset();
        assertEquals(GPUImageType.ORIGINAL, copy.getGpuImageManager().getMainFilterType());
        assertEquals(GPUImageType.SEPIA, source.getGpuImageManager().getMainFilterType());
    }

    @Test
    public void noMaskOnlyFlips() {
        Bitmap src = redPicture();
        // A blue marker at the top-left corner. A horizontal flip of a 100-wide picture sends x to
        // 99 - x, so blue ends up at (99,0) and the red pixel from (99,0) ends up at (0,0).
        src.setPixel(0, 0, Color.BLUE);
        MaskData maskData = new MaskData();
        maskData.setMaskFileName(MaskData.NO_MASK_FILE);
        maskData.setImageLength(100);
        maskData.setFlipHor(true);

        Bitmap result = maskData.applyMask(src);

        assertEquals(Color.BLUE, result.getPixel(99, 0));
        assertEquals(Color.RED, result.getPixel(0, 0));
    }

    @Test
    public void missingMaskFileGivesNoPicture() {
        MaskData maskData = new MaskData();
        // This test writes no file under this name, so applyMask has no mask to load and returns
        // null.
        maskData.setMaskFileName("mask_131.png");
        maskData.setMaskRegion(new RectF(0, 0, 100, 100));
        maskData.setImageLength(100);

        assertNull(maskData.applyMask(redPicture()));
    }
}
