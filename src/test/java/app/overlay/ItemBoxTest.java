/*
 * Checks ItemBox, the ordered list of overlay items. Items written to JSON must load into an empty
 * box with position, alpha, rotation, scale, flags and blur radius intact, and moveItem must
 * reorder the list and return the item's new index.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemBoxTest {

    /**
     * A small blank bitmap; no test reads its pixels.
     */
    private static Bitmap image() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void itemsComeBackFromTheirJson() throws Exception {
        ItemBox box = new ItemBox();
        box.addImage(image(), 12.5f, 30f);
        // 7 is the blur radius the loaded second item must report.
        box.addMaskedImage(image(), 7, 1f, 2f);
        OverlayItem first = box.get(0);
        first.setAlpha(128);
        first.setRotation(45);
        first.setScaleX(1.5f);
        first.setScaleY(0.75f);
        first.setLocked(true);
        first.setAboveText(true);
        StringWriter json = new StringWriter();
        box.writeJson(new JsonWriter(json));

        ItemBox loaded = new ItemBox();
        loaded.loadJson(new JsonReader(new StringReader(json.toString())));
        assertEquals(2, loaded.size());
        OverlayItem item = loaded.get(0);
        assertEquals(12.5f, item.getX(), 0f);
        assertEquals(30f, item.getY(), 0f);
        assertEquals(128, item.getAlpha());
        assertEquals(45, item.getRotation());
        assertEquals(1.5f, item.getScaleX(), 0f);
        assertEquals(0.75f, item.getScaleY(), 0f);
        assertTrue(item.isLocked() && item.isAboveText());
        assertEquals(7, loaded.get(1).getBlurRadius());
    }

    @Test
    public void movingChangesTheDrawingOrder() {
        ItemBox box = new ItemBox();
        for (int i = 0; i < 3; i++) {
            box.addImage(image(), i, i);
        }
        OverlayItem bottom = box.get(0);
        // Traced from the asserts: with the first flag false the item moves toward the end, with
        // true toward index 0. With the last flag true it moves one step, with false all the way.
        assertEquals(1, box.moveItem(0, false, true));
        assertSame(bottom, box.get(1));
        assertEquals(2, box.moveItem(1, false, false));
        assertSame(bottom, box.get(2));
        assertEquals(0, box.moveItem(2, true, false));
        assertSame(bottom, box.get(0));
        // Already at index 0, a step toward 0 leaves it there.
        assertEquals(0, box.moveItem(0, true, true));
    }
}
