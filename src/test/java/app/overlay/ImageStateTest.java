/*
 * Checks ImageState, which pairs each part spec in the image box with the overlay item at the same
 * index in the edit box. One test writes both to JSON and reads them back field by field. The
 * others call loadBitmaps at 100x50 with real PNG files and expect each part's picture tinted,
 * sized and masked onto its item. A part whose file is missing must be dropped with its item, and
 * the call must then return false.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import app.storage.AppStorage;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageStateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a part of the given type and tint whose source picture is at uri and whose original
     * size is 40x20, matching the pictures whitePicture writes.
     */
    private static PartItemSpec part(String type, Uri uri, int tint) {
        PartItemSpec part = new PartItemSpec();
        part.setType(type);
        part.setColorFilter(tint);
        part.setOriginalSize(new Point(40, 20));
        part.getMaskData().setUri(uri);
        return part;
    }

    /**
     * An overlay item at (x, y) with a distinct scale, rotation and lock, so the JSON test can see
     * that they survive.
     */
    private static OverlayItem placed(float x, float y) {
        OverlayItem item = new OverlayItem();
        item.setX(x);
        item.setY(y);
        item.setScaleX(2f);
        item.setScaleY(2f);
        item.setRotation(30);
        item.setLocked(true);
        return item;
    }

    /**
     * Writes an opaque white 40x20 PNG to the cache directory and returns its file URI, so loading
     * decodes a real picture whose colour after tinting is easy to predict.
     */
    private Uri whitePicture(String name) throws IOException {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void projectImagesAreWrittenAndReadBack() throws IOException {
        ImageState state = new ImageState();
        // The content URI need not resolve: this test only writes and reads JSON and never loads
        // bitmaps.
        PartItemSpec part = part("ADDITIONAL", Uri.parse("content://media/external/images/7"), Color.BLUE);
        part.getMaskData().setMaskFileName("mask_002.png");
        part.getMaskData().setBlurRadius(4);
        part.getMaskData().getGpuImageManager().setMainFilter(context, GPUImageType.RED);
        part.getMaskData().getGpuImageManager().setMainFilterValue(80);
        state.getImageBox().addItem(part);
        state.getImageEditBox().addItem(placed(12.5f, 30f));

        StringWriter json = new StringWriter();
        state.writeJson(new JsonWriter(json));
        // Reading goes through the JsonReader constructor, the counterpart of writeJson.
        ImageState read = new ImageState(new JsonReader(new StringReader(json.toString())));

        PartItemSpec readPart = read.getImageBox().getItem(0);
        assertEquals("ADDITIONAL", readPart.getType());
        assertEquals(Color.BLUE, readPart.getColorFilter());
        assertEquals(new Point(40, 20), readPart.getOriginalSize());
        assertEquals(Uri.parse("content://media/external/images/7"), readPart.getMaskData().getUri());
        assertEquals("mask_002.png", readPart.getMaskData().getMaskFileName());
        assertEquals(4, readPart.getMaskData().getBlurRadius());
        assertEquals(GPUImageType.RED, readPart.getMaskData().getGpuImageManager().getMainFilterType());
        assertEquals(80, readPart.getMaskData().getGpuImageManager().getMainFilterValue());
        OverlayItem readItem = read.getImageEditBox().get(0);
        assertEquals(12.5f, readItem.getX(), 0f);
        assertEquals(30, readItem.getRotation());
        assertTrue(readItem.isLocked());
    }

    @Test
    public void loadingRendersEachPartTintedAtItsSize() throws IOException {
        ImageState state = new ImageState();
        state.getImageBox().addItem(part("SHAPE", whitePicture("shape.png"), Color.BLUE));
        state.getImageEditBox().addItem(placed(0f, 0f));

        assertTrue(state.loadBitmaps(context, 100, 50));

        // SHAPE parts are fitted into half the width: 40x20 into 50x50 gives 50x25
        Bitmap image = state.getImageEditBox().get(0).getBitmap();
        assertEquals(50, image.getWidth());
        assertEquals(25, image.getHeight());
        // The centre pixel of white tinted with BLUE must be pure BLUE.
        assertEquals(Color.BLUE, image.getPixel(25, 12));
    }

    @Test
    public void partWhosePictureIsGoneIsDropped() throws IOException {
        ImageState state = new ImageState();
        // gone.png is never written, so this first part cannot load.
        state.getImageBox().addItem(part("SPEECH_BALLOONS", Uri.fromFile(new File(context.getCacheDir(), "gone.png")), 0));
        state.getImageEditBox().addItem(placed(0f, 0f));
        state.getImageBox().addItem(part("SHAPE", whitePicture("kept.png"), 0));
        state.getImageEditBox().addItem(placed(5f, 5f));

        assertFalse(state.loadBitmaps(context, 100, 50));

        // The failed part and its paired item both go, leaving the kept pair at index 0, as its x
        // of 5 shows.
        assertEquals(1, state.getImageBox().size());
        assertEquals(1, state.getImageEditBox().size());
        assertEquals(5f, state.getImageEditBox().get(0).getX(), 0f);
        // Tint 0 leaves the white picture as it is.
        assertEquals(Color.WHITE, state.getImageEditBox().get(0).getBitmap().getPixel(10, 10));
    }

    @Test
    public void addedPhotoIsMaskedWhenLoaded() throws IOException {
        Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The default paint is opaque, so the mask is opaque in its left half (x 0 to 50) and
        // clear in its right half.
        new Canvas(mask).drawRect(0, 0, 50, 100, paint);
        // The mask is looked up by file name in the app storage directory.
        try (FileOutputStream out = new FileOutputStream(new File(AppStorage.getStorageDir(), "mask_003.png"))) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PartItemSpec part = part("ADDITIONAL", whitePicture("photo.png"), 0);
        part.getMaskData().setMaskFileName("mask_003.png");
        // the region is given in a mask-sized (100x100) frame centred on the 50x25 picture
        part.getMaskData().setMaskRegion(new RectF(25, 37.5f, 75, 62.5f));
        part.getMaskData().setImageLength(50);
        part.getMaskData().setImageScale(1f);
        ImageState state = new ImageState();
        state.getImageBox().addItem(part);
        state.getImageEditBox().addItem(placed(0f, 0f));

        assertTrue(state.loadBitmaps(context, 100, 50));

        Bitmap image = state.getImageEditBox().get(0).getBitmap();
        // Traced through the region: picture x 10 sits at mask x 25 + 10 = 35, inside the opaque
        // half, so it stays white. Picture x 40 sits at mask x 65, in the clear half, so it
        // becomes transparent.
        assertEquals(Color.WHITE, image.getPixel(10, 12));
        assertEquals(0, Color.alpha(image.getPixel(40, 12)));
    }
}
